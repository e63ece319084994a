/*
 * A popup pinned to the left edge at full height that lists each item's title. Tapping a title
 * passes it to the listener. The close button, or any dismiss call, closes the popup and tells the
 * listener. The listener field is read when the click happens, so it may be set after
 * construction.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpweb.bean.TextData;

import java.util.List;

/**
 * Left-side list of the text items' titles over the recording screen; a tap reports the title.
 */
public class TextContentPopup extends PopupWindow implements View.OnClickListener {

    private final View parentView;
    /**
     * May stay null; every use checks it first.
     */
    private OnPopupListener listener;

    public interface OnPopupListener {
        void onClick(String title);

        void onDismiss();
    }

    public TextContentPopup(Activity activity, ViewGroup parentView, final List<TextData> items) {
        this.parentView = parentView;
        View root = LayoutInflater.from(activity).inflate(R.layout.video_text_item_window_drs, null);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.lv);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around
                // each inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.web_item_video_text, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Reads from the list passed to the constructor, so rows show that list's contents
                // as they are when each row binds.
                final TextData item = items.get(position);
                TextView title = (TextView) holder.itemView.findViewById(R.id.tv);
                title.setText(item.getTitle());
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(item.getTitle());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        root.findViewById(R.id.ib_window_close).setOnClickListener(this);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Wraps the content width and fills the parent's height; show places it.
        setTouchable(true);
    }

    public void setOnPopupListener(OnPopupListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Repeated calls do nothing while the popup is visible.
        if (!isShowing()) {
            showAtLocation(parentView, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, whether it comes from the close button or from another caller,
        // and only after the window has closed.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
