/*
 * Starts ECPTakeMorePhotoActivity with request code 9 to take several photos. It forwards path,
 * eventId, width, height and singlePic from the request, plus the session's webId. It returns
 * success at once.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPTakeMorePhotoActivity;

/**<br>
 * 打开多张拍照界面，singlePic 控制是否只取一张<br>
 */
@Deprecated
public class CMDtakePics extends BaseCommand {

    @Override
    public JSONObject execute(final JSONObject joData, int webId, String eventId) {
        Intent i = new Intent(ActivityProvider.getActivity(), ECPTakeMorePhotoActivity.class);
        i.putExtra("path", joData.getString("path"));
        // eventId comes from the JSON body, not from the eventId argument. webId likewise comes
        // from WebSession, not from the webId argument.
        i.putExtra("eventId", joData.getString("eventId"));
        i.putExtra("width", joData.getIntValue("width"));
        i.putExtra("height", joData.getIntValue("height"));
        i.putExtra("singlePic", joData.getBooleanValue("singlePic"));
        i.putExtra("webId", WebSession.getWebId());
        ActivityProvider.getActivity().startActivityForResult(i, 9);
        return buildResult(true, "");
    }
}
