/*
 * Binds each JSONObject of a JSONArray to the item_video_text_drs row, showing its "title" string.
 * It colors each row by where it sits relative to selectedIndex: the selected row is highlighted,
 * earlier rows get the completed color, and later rows are transparent. setSelectedIndex stores
 * the index and redraws all rows, which DRSVideoTextItemWindow relies on when it calls
 * uploadPosition.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.adapter.ECPJSONRecyclerViewAdapter;
import com.symetor.ecpmobile.ecpbase.adapter.ECPViewHolder;

import app.files.JsonUtils;

public class DRSVideoTextJsonAdapter extends ECPJSONRecyclerViewAdapter {
    /**
     * The value -1 means no row is selected, so every row is drawn transparent until
     * setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public DRSVideoTextJsonAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutResourceId(int viewType, JSONObject item) {
        // Every row uses the same layout whatever its view type or item.
        return R.layout.item_video_text_drs;
    }

    @Override
    public void onItemViewBind(ECPViewHolder holder, int position, JSONObject item) {
        TextView tvContent = (TextView) holder.findCachedView(R.id.tv);
        // A missing "title" shows as an empty row and does not throw.
        String content = JsonUtils.getStringOrDefault(item, "title", "");
        tvContent.setText(content);

        //设置背景
        if (position == selectedIndex) {
            // With selectedIndex 2, row 2 gets the selected color, rows 0 and 1 get the completed
            // color, and rows 3 and up stay transparent.
            tvContent.setBackgroundColor(context.getResources().getColor(R.color.item_text_selected_bg));
        } else if (position < selectedIndex) {
            tvContent.setBackgroundColor(context.getResources().getColor(R.color.item_text_complete_bg));
        } else {
            tvContent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

    }

    public void addItemChildViewLongClickListener(ECPViewHolder viewHolder, View view, int position) {

    }

    public void addItemChildViewLongClickListener(ECPViewHolder viewHolder, int resId, int i) {

    }
}
