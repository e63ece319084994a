/*
 * Shows a list of video positions as one-line text rows, highlighting the row at selectedIndex
 * with a background color and leaving the other rows transparent. A tap on a row is accepted only
 * when a listener is set and more than 500 ms have passed since the last accepted tap. An accepted
 * tap moves the highlight to that row, redraws every row and then reports the index to the
 * listener. setSelectedIndex changes the highlight without redrawing, so its callers must call
 * notifyDataSetChanged afterwards.
 */
package com.symetor.ecpmobile.drs.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.ECPVideoPosition;
import com.symetor.ecpmobile.ecpweb.bean.TextData;

import java.util.List;

/**
 * 视频下拉列表的Adapter
 */

public class ECPVideoPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ECPVideoPosition> positions;
    private Context context;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until a tap or
     * setSelectedIndex changes it.
     */
    private int selectedIndex = 0;

    private OnItemClickListener listener;
    /**
     * Time in ms of the last tap passed to the listener; taps made while no listener is set do not
     * update it.
     */
    long lastClickTime = 0;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        listener = onItemClickListener;
    }

    public ECPVideoPositionAdapter(Context context,List<ECPVideoPosition> positions){
        this.positions = positions;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item is read as TextData only for its title.
        final TextData position1 = positions.get(position);
        // The cast holds because onCreateViewHolder only ever creates VideoTextHolder.
        VideoTextHolder videoTextHolder = (VideoTextHolder) holder;
        videoTextHolder.titleView.setText(position1.getTitle());
        // Both branches set a background because a recycled view keeps the color from the row it
        // showed last.
        if (position == selectedIndex){
            videoTextHolder.titleView.setBackgroundColor(context.getResources().getColor(R.color.web_video_text_item_bg));
        }else {
            videoTextHolder.titleView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        videoTextHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 500ms内的重复点击被忽略
                if (listener != null && System.currentTimeMillis() - lastClickTime > 500){
                    // position is the index captured when this row was bound; notifyDataSetChanged
                    // rebinds the rows, which refreshes each captured index.
                    selectedIndex = position;
                    // A full redraw is needed to clear the old highlight as well as to paint the
                    // new one.
                    notifyDataSetChanged();
                    lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position,view);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.web_item_video_text, null);
        return new VideoTextHolder(inflate);
    }

    class VideoTextHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        public VideoTextHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Only stores the index; callers such as VideoPositionPopup.selectPosition call
     * notifyDataSetChanged themselves.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    public interface OnItemClickListener{
        void onItemClick(int position,View view);
    }
}
