/*
 * Shows a list of text items from a JSONArray in a PopupWindow placed on the left edge of
 * parentView. The list's rows are drawn by DRSVideoTextJsonAdapter. The window is sized from the
 * landscape screen dimensions. uploadPosition moves the highlighted row and scrolls it into view.
 * Tapping the highlighted row sends that item's "content" string to OnItemClickListener.onClick,
 * and every dismiss calls onDismiss. The Context passed in must be an Activity, because show()
 * casts it.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.adapter.ECPViewHolder;
import com.symetor.ecpmobile.ecpbase.adapter.ItemClickCallback;
import com.symetor.ecpmobile.ecpbase.views.recyclerview.ECPRecyclerViewDivider;

import app.files.DeviceEnvironment;
import app.files.JsonUtils;

public class DRSVideoTextItemWindow extends PopupWindow  implements View.OnClickListener {

    private Context context;
    private OnItemClickListener listener;
    private final DRSVideoTextJsonAdapter adapter;

    private final RecyclerView rc;
    private JSONArray datas;
    private View parentView;
    private LinearLayoutManager linearLayoutManager;

    public DRSVideoTextItemWindow(Context context, View parentView, JSONArray datas) {
        this.context = context;
        this.parentView = parentView;
        this.datas = datas;
        // The two dimensions are swapped when needed so that width is always the longer side. A
        // portrait screen of 1080x2340 becomes 2340x1080, giving a window 585 px wide and 972 px
        // tall.
        int width = DeviceEnvironment.getScreenWidth(context);
        int height = DeviceEnvironment.getScreenHeight(context);
        if(width < height) {
            width = height;
            height = DeviceEnvironment.getScreenWidth(context);
        }

        setWidth(width/4);
        setHeight(height*9/10);

        View root = LayoutInflater.from(context).inflate(R.layout.video_text_item_window_drs, null);

        rc = (RecyclerView) root.findViewById(R.id.lv);

        View closeBtn = root.findViewById(R.id.ib_window_close);
        closeBtn.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc.setLayoutManager(linearLayoutManager);
        rc.addItemDecoration(new ECPRecyclerViewDivider(context, 1, 2, context.getResources().getColor(R.color.web_video_text_item_divider)));

        adapter = new DRSVideoTextJsonAdapter(context, datas);
        // A tap is passed on only when the tapped position is the adapter's selected index. The
        // listener gets the item's "content", or "" if that key is missing, while the row itself
        // shows "title".
        adapter.setOnItemClickListener(new ItemClickCallback<JSONObject>() {
            @Override
            public void onItemViewClick(ECPViewHolder ecpViewHolder, int position, JSONObject jsonObject) {
                if(listener != null) {
                    if(position == adapter.getSelectedIndex()) {
                        listener.onClick(JsonUtils.getStringOrDefault(jsonObject, "content", ""));
                    }
                }
            }

            @Override
            public void onItemChildViewClick(ECPViewHolder ecpViewHolder, int i, JSONObject jsonObject, View view) {

            }
        });

        rc.setAdapter(adapter);

        setContentView(root);
        // The window takes touches, but touches outside it do not close it, so the close button or
        // a call to dismiss() is needed.
        setTouchable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.web_video_text_list);
    }

    @Override
    public void dismiss() {
        // Every dismiss, whether from the close button or any caller, notifies the listener
        // through onDismiss.
        super.dismiss();

        if(listener != null) listener.onDismiss();
    }

    public DRSVideoTextJsonAdapter getAdapter() {
        return adapter;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ib_window_close) {
            dismiss();
        }
    }

    /**
     * 设置监听
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置列表窗口宽度
     */
    public void setWindowWidth(int windowWidth) {
        // Replaces the quarter-width set in the constructor. For a PopupWindow that is already
        // showing, the new width takes effect only on the next show or update.
        setWidth(windowWidth);
    }

    /**
     * 显示列表
     */
    public void show() {
        // A second call while the window is visible does nothing, so the window is never shown
        // twice.
        if(isShowing())
            return;

        // The context is cast to Activity here, so a non-Activity context fails at this line. On a
        // screen with a notch, the window is moved 40 dp in from the left edge.
        boolean hasCutout = DeviceEnvironment.hasNotch((Activity) context);
        if(hasCutout) {
            showAtLocation(parentView, Gravity.CENTER_VERTICAL | Gravity.LEFT, DeviceEnvironment.dpToPx(context, 40), 0);
        } else {
            showAtLocation(parentView, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        }
    }

    public void uploadPosition(int curIndex) {
        // The selected index is updated first, which redraws all rows with their new colors. Then
        // the list scrolls only if needed. For example, if rows 5 to 12 are visible and curIndex
        // is 13, it scrolls. If nothing is laid out yet, findLastVisibleItemPosition returns -1,
        // and the list scrolls for any curIndex of 0 or more.
        adapter.setSelectedIndex(curIndex);

        // Scroll only when the selected item is outside the visible range
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if(lastVisible < curIndex || curIndex < firstVisible) {
            rc.scrollToPosition(curIndex);
        }
    }

    public interface OnItemClickListener {

        /**
         * Receives the "content" value of the tapped selected row.
         */
        void onClick(String content);

        void onDismiss();
    }
}
