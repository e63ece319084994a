/*
 * Lists DRSTextData titles in a RecyclerView and colors each row by where it sits relative to
 * selectedIndex: the current row is highlighted, earlier rows get the completed color, and later
 * rows are transparent. setSelectedIndex moves the highlight and redraws every row. A row tap
 * reaches the listener only when that row is the selected one.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.DRSTextData;

import java.util.List;

/**
 * Des：视频文字列表适配器
 */
public class DRSVideoTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DRSTextData> data;
    private DRSVideoTextAdapter.OnItemClickListener listener;
    private int selectedIndex = -1;// 当前字幕
    private int clickPosition = -1;

    public DRSVideoTextAdapter(Context context, List<DRSTextData> data) {
        // The caller's list is kept by reference, so changes to it appear after the next notify
        // call; it must not be null, because getItemCount calls size() on it.
        this.data = data;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public DRSVideoTextAdapter.OnItemClickListener getListener() {
        return listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DRSTextData wordBean = data.get(position);
        MyViewHolder h = (MyViewHolder) holder;

        h.tv_name.setText(wordBean.getTitle());
        // Suppose selectedIndex is 3. Rows 0 to 2 get the completed color, row 3 gets the selected
        // color, and rows 4 and up stay transparent. With the initial value of -1, every row is
        // transparent.
        if (position == selectedIndex) {
            h.tv_name.setBackgroundColor(context.getResources().getColor(R.color.item_text_selected_bg));
        } else if (position < selectedIndex) {
            h.tv_name.setBackgroundColor(context.getResources().getColor(R.color.item_text_complete_bg));
        } else {
            h.tv_name.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        }

        // A new listener is set on each bind and captures that bind's position. Each tap redraws
        // all rows, but only a tap on the selected row is passed on.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPosition = position;
                notifyDataSetChanged();
                if (listener != null && position == selectedIndex) {
                    listener.onItemClick(position, view);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the item layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_text_drs, null);
        return new MyViewHolder(view);
    }

    /**
     * 设置点击监听
     */
    public void setListener(DRSVideoTextAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * 设置被选中的的项目
     */
    public void setSelectedIndex(int index) {
        // Sets clickPosition and selectedIndex to the same value and then rebinds every row so the
        // colors are recomputed.
        clickPosition = index;
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View clickView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
