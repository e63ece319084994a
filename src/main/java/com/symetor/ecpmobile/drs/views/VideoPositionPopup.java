/*
 * Wraps the position adapter in a PopupWindow sized from the screen in landscape terms: a quarter
 * of the longer side wide and seven eighths of the shorter side tall. Row taps are forwarded to
 * the VideoPositionListener with the matching entry from the list given to the constructor. The
 * close button and any other dismiss call end in the listener's onDismiss. show pins the window to
 * the left edge, vertically centered, shifted 40 dp right when the display has a notch, and
 * selectPosition lets callers move the highlight from outside and scroll it into view.
 */
package com.symetor.ecpmobile.drs.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.ECPVideoPosition;
import com.symetor.ecpmobile.ecpbase.views.recyclerview.ECPRecyclerViewDivider;

import app.files.DeviceEnvironment;

import java.util.List;

/**
 * 视频播放器的下拉列表
 */

public class VideoPositionPopup extends PopupWindow implements View.OnClickListener{

    private Context context;

    private final RecyclerView recyclerView;

    private final ECPVideoPositionAdapter adapter;

    private View anchorView;

    private VideoPositionListener positionListener;

    private LinearLayoutManager layoutManager;

    public VideoPositionPopup(Context context, View anchorView, final List<ECPVideoPosition> positions) {
        this.context = context;
        this.anchorView = anchorView;
        int screenWidth = DeviceEnvironment.getScreenWidth(context);
        int screenHeight = DeviceEnvironment.getScreenHeight(context);
        // Swaps so that width holds the longer side and the size is the same in portrait and
        // landscape; e.g. a 1080x1920 screen becomes 1920x1080, giving a 480x945 window.
        if (screenWidth < screenHeight){
            screenWidth = screenHeight;
            // Width is read again because screenWidth was overwritten on the line above.
            screenHeight = DeviceEnvironment.getScreenWidth(context);
        }
        setWidth(screenWidth / 4);
        setHeight(screenHeight * 7 / 8);

        View view = LayoutInflater.from(context).inflate(R.layout.video_text_item_window_drs, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv);
        View closeButton = view.findViewById(R.id.ib_window_close);
        closeButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ECPRecyclerViewDivider(context, LinearLayoutManager.VERTICAL, 2, context.getResources().getColor(R.color.web_video_text_item_divider)));
        adapter = new ECPVideoPositionAdapter(context, positions);
        // The index is resolved against the same positions list the adapter shows, so the two must
        // stay the same list.
        adapter.setOnItemClickListener(new ECPVideoPositionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (positionListener != null){
                    // positionListener is read at tap time, so a listener set after construction
                    // still receives taps.
                    positionListener.onClick(position,positions.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        setContentView(view);
        setTouchable(true);
        // Taps outside the window do not close it; only the close button or an explicit dismiss
        // call does.
        setOutsideTouchable(false);
        setAnimationStyle(R.style.web_video_text_list);
    }

    public void setPositionListener(VideoPositionListener positionListener){
        this.positionListener = positionListener;
    }

    public void show(){
        // Returns early when the window is already visible.
        if (isShowing()){
            return;
        }

        // The cast requires context to be an Activity; the 40 dp offset moves the window right,
        // off the notch side.
        if (DeviceEnvironment.hasNotch((Activity) context)){
            showAtLocation(anchorView, Gravity.CENTER_VERTICAL | Gravity.LEFT,DeviceEnvironment.dpToPx(context,40f),0);
        } else {
            showAtLocation(anchorView, Gravity.CENTER_VERTICAL | Gravity.LEFT,0,0);
        }
    }

    public void selectPosition(int position){
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();

        // The checks are mixed: the last row must be fully visible, the first only partly. E.g.
        // with rows 2 to 10 fully shown and row 11 cut off, position 11 scrolls but position 2
        // does not. When nothing is laid out, both calls return -1, so any position of 0 or more
        // scrolls.
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (position > lastVisibleItem || position < firstVisibleItem){
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void dismiss() {
        // onDismiss runs after the window has closed, whether the close button or another caller
        // started the dismiss.
        super.dismiss();
        if (positionListener != null){
            positionListener.onDismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_window_close){
            dismiss();
        }
    }

    public interface VideoPositionListener{
        void onClick(int position,ECPVideoPosition positionStr);
        void onDismiss();
    }
}
