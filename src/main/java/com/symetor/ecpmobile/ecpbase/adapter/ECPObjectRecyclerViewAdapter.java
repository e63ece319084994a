/*
 * Generic counterpart of the JSON adapter for a List of beans: subclasses pick a layout per item
 * and bind it through ItemLayoutBinder. No constructor here assigns context or dataList, so
 * subclasses must set both before the list is shown. The layout id returned for an item serves as
 * its view type and is inflated in onCreateViewHolder. Binding tags each row with its holder and
 * hooks this adapter up for clicks and long clicks. The handlers then use the holder tag and an
 * optional position tag to call the row or child variant of the callback, for taps and long
 * presses alike.
 */
package com.symetor.ecpmobile.ecpbase.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.resources.TagIds;
import app.config.AppContext;
import app.logging.CrashReporter;
import app.logging.Logger;

/**
 * JavaBean的RecyclerAdapter
 */

public abstract class ECPObjectRecyclerViewAdapter<T> extends RecyclerView.Adapter<ECPViewHolder>
        implements View.OnClickListener, ItemLayoutBinder<T>, View.OnLongClickListener{

    protected Context context;

    protected List<T> dataList;

    protected ItemLongClickCallback<T> longClickCallback;

    protected ItemClickCallback<T> itemCallback;

    /**
     * Starts at 0, so the first click always passes the 400 ms check.
     */
    private long lastClickTime;

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * An index out of range returns null instead of throwing; the click handlers rely on this to
     * drop clicks on rows that are gone.
     */
    public T getData(int position) {
        try {
            return this.dataList.get(position);
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads dataList directly, so unlike getData an index out of range throws here.
        return getItemLayoutResourceId(position,this.dataList.get(position));
    }


    @Override
    public void onClick(View view) {
        if ( this.itemCallback == null ) {
            return;
        }
        // 400ms内的重复点击被忽略
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - lastClickTime;
        // Clicks less than 400 ms after the last accepted one are dropped without moving the
        // timestamp; e.g. accepted at 1000, dropped at 1300, accepted at 1450.
        if ( delay < 400 ) {
            return;
        }
        lastClickTime = currentTime;
        try {
            Object holderObj = view.getTag(TagIds.HOLDER_TAG);
            Object positionObj = view.getTag(TagIds.POSITION_TAG);

            if ( holderObj instanceof ECPViewHolder ) {
                ECPViewHolder viewHolder = (ECPViewHolder) holderObj;

                // No position tag routes to the row callback with the holder's position; a
                // position tag set on a child view routes to the child callback with that
                // position.
                if ( positionObj == null ) {
                    T data = this.getData(viewHolder.getHolderPosition());
                    if(data != null) {
                        this.itemCallback.onItemViewClick(viewHolder, viewHolder.getHolderPosition(), data);
                    }
                } else {
                    int position = Integer.parseInt(positionObj.toString());
                    T data = this.getData(position);
                    if(data != null) {
                        this.itemCallback.onItemChildViewClick(viewHolder, position, data, view);
                    }
                }
            }
        } catch ( Exception e ) {
            Logger.d("adapter", e);
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "adapter error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

    }

    @Override
    public boolean onLongClick(View view) {

        if ( this.longClickCallback == null ) {
            return false;
        }

        try {
            Object holderObj = view.getTag(TagIds.HOLDER_TAG);
            Object positionObj = view.getTag(TagIds.POSITION_TAG);
            if ( holderObj instanceof ECPViewHolder ) {
                ECPViewHolder viewHolder = (ECPViewHolder) holderObj;
                // Long presses make the same distinction as onClick, sending child long presses to
                // onItemChildViewLongClick.
                if ( positionObj == null ) {
                    T data = this.getData(viewHolder.getHolderPosition());
                    if(data != null) {
                        this.longClickCallback.onItemViewLongClick(viewHolder, viewHolder.getHolderPosition(), data);
                    }
                }  else {
                    int position = Integer.parseInt(positionObj.toString());
                    T data = this.getData(position);
                    if(data != null) {
                        this.longClickCallback.onItemChildViewLongClick(viewHolder, position, data, view);
                    }
                }
            }
        } catch ( Exception e ) {
            // The exception is not rethrown here; it is logged and passed to CrashReporter.
            Logger.d("adapter", e);
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "inner error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

        // Consumes the long press whenever a callback is set, even if nothing was dispatched.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull ECPViewHolder holder, int position) {
        try {
            // Stored so that the click handlers can read the position back through
            // getHolderPosition.
            holder.setPosition(position);
            holder.getItemView().setTag(TagIds.HOLDER_TAG, holder);
            if (itemCallback != null) {
                holder.getItemView().setOnClickListener(this);
            }
            if (longClickCallback != null) {
                holder.getItemView().setOnLongClickListener(this);
            }
            // For a negative position only the tags and listeners are set; onItemViewBind is
            // skipped.
            if ( position >= 0 ) {
                onItemViewBind(holder, position, this.dataList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "adapter error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

    }

    @NonNull
    @Override
    public ECPViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout id that getItemViewType returned; attachToRoot false leaves adding
        // the view to RecyclerView.
        View viewItem = LayoutInflater.from(this.context)
                .inflate(viewType, parent, false);

        return new ECPViewHolder(viewItem, viewType);
    }
}
