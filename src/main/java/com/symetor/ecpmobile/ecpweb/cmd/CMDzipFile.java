/*
 * Zips the path given as zipFile into outFile on a background thread. execute saves the params,
 * queues this object on BackgroundExecutor and returns success at once; run reads the params later
 * and reports the outcome through finish2 under the eventId taken from params.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import task.BackgroundExecutor;

import app.files.FileUtils;
import app.files.JsonUtils;

import java.io.File;

public class CMDzipFile  extends BaseCommand implements Runnable{
	private JSONObject params = null;
	@Override
	public JSONObject execute(JSONObject params,int webId, String eventId ) {
		 this.params= params;
		 BackgroundExecutor.getInstance().submit(this);
		 return buildResult(true,null);
	}
	
	public void run() {
		String inputZipPath = JsonUtils.getString(params,"zipFile");
		String outTemp = JsonUtils.getString(params,"outFile");
		String eventId = JsonUtils.getString(params,"eventId");
		File inFile = new File(inputZipPath);
		if(!inFile.exists()) {
			finish2(eventId, false, "文件不存在");
			return;
		}
        File tempFolder=new File(outTemp);
        File parent = tempFolder.getParentFile();
        if (!parent.exists()) {
        	parent.mkdirs();
        }
        // The zip runs only when isInAppStorage accepts outFile; otherwise the failure message is
        // sent without zipping.
        if(FileUtils.isInAppStorage(outTemp) && FileUtils.zipFolder(inputZipPath, outTemp))
        {
        	finish2(eventId, true, "");
        }else
        {
        	finish2(eventId, false, "压缩文件失败");
        }
	}

}
