/*
 * Base adapter that shows a fastjson JSONArray in a RecyclerView; subclasses choose a layout and
 * bind each row through ItemLayoutBinder. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates whatever getItemLayoutResourceId returned for that row. On bind,
 * each row view is tagged with its ECPViewHolder and gets this adapter as click and long-click
 * listener, and child views registered through addItemChildViewClickListener also carry a position
 * tag. onClick and onLongClick read those tags back, look up the JSON object and route it to the
 * matching callback. Exceptions are logged and passed to CrashReporter in the catch blocks.
 */
package com.symetor.ecpmobile.ecpbase.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.resources.TagIds;
import app.config.AppContext;
import app.logging.CrashReporter;
import app.logging.Logger;

/**
 * JSONArray的RecyclerAdapter
 */

public abstract class ECPJSONRecyclerViewAdapter extends RecyclerView.Adapter<ECPViewHolder>
        implements View.OnClickListener, ItemLayoutBinder<JSONObject>, View.OnLongClickListener{
    /**
     * 长按事件
     */
    protected ItemLongClickCallback<JSONObject> longClickListener;
    /**
     * Time of the last accepted click, shared by row clicks and child clicks across the whole
     * list.
     */
    private long lastClickTime = 0;
    public ECPJSONRecyclerViewAdapter(Context context, JSONArray jsonArrays) {
        this(context,jsonArrays,null);
    }

    /**
     * The two-argument constructor passes null here; onClick then ignores clicks until
     * setOnItemClickListener is called, and rows get their click listener only when they are bound
     * after that call.
     */
    public ECPJSONRecyclerViewAdapter(Context context, JSONArray jsonArrays, @NonNull ItemClickCallback<JSONObject> callback) {
        this.context = context;
        this.callback = callback;
        datas = jsonArrays;
    }



    protected Context context;

    protected JSONArray datas;

    protected ItemClickCallback<JSONObject> callback;

    /**
     * Casts and delegates to addData(JSONObject); an argument that is not a JSONObject throws
     * ClassCastException.
     */
    public void addData(Object data) {
        addData((JSONObject) data);
    }

    /**
     * Looks the child up by id through the holder's cache and then registers it as below; an id
     * missing from the layout yields null, and the call does nothing.
     */
    public void addItemChildViewClickListener(ECPViewHolder holder, int id, int position) {
        addItemChildViewClickListener(holder, holder.findCachedView(id), position);
    }

    public Object getData(int position) {
        return getItemData(position);
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the layout id as the view type means rows with the same layout share recycled
        // holders.
        return getItemLayoutResourceId(position, getItemData(position));
    }

    @Override
    public void onClick(View view) {
        if ( this.callback == null ) {
            return;
        }
        // 400ms内的重复点击被忽略
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - lastClickTime;
        // Debounce example: a click at t=1000 is accepted, one at 1300 (300 ms later) is dropped,
        // and one at 1450 is accepted because dropped clicks leave lastClickTime at 1000.
        if ( delay < 400 ) {
            return;
        }
        lastClickTime = currentTime;
        try {
            Object holderObj = view.getTag(TagIds.HOLDER_TAG);
            Object positionObj = view.getTag(TagIds.POSITION_TAG);

            if ( holderObj instanceof ECPViewHolder ) {
                ECPViewHolder viewHolder = (ECPViewHolder) holderObj;

                // No position tag means the row itself was clicked, so the holder's stored
                // position is used; a position tag marks a child view registered through
                // addItemChildViewClickListener.
                if ( positionObj == null ) {
                    JSONObject data = this.getItemData(viewHolder.getHolderPosition());
                    // getItemData returns null for an index it cannot read, so the click is
                    // dropped.
                    if(data != null) {
                        this.callback.onItemViewClick(viewHolder, viewHolder.getHolderPosition(), data);
                    }
                } else {
                    // Uses the position recorded when the child was registered, not the holder's
                    // own position.
                    int position = Integer.parseInt(positionObj.toString());
                    JSONObject data = this.getItemData(position);
                    if(data != null) {
                        this.callback.onItemChildViewClick(viewHolder, position, data, view);
                    }
                }
            }
        } catch ( Exception e ) {
            Logger.d("adapter", e);
            // The exception is not rethrown here; it is logged and handed to CrashReporter with
            // the current thread.
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "inner error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

    }

    @Override
    public boolean onLongClick(View view) {

        if ( this.longClickListener == null ) {
            // Returning false without a listener leaves the long press unconsumed.
            return false;
        }

        try {
            Object holderObj = view.getTag(TagIds.HOLDER_TAG);
            // Unlike onClick, the position tag is not read, so a long press on a registered child
            // still reports the row's holder position.
            if ( holderObj instanceof ECPViewHolder ) {
                ECPViewHolder viewHolder = (ECPViewHolder) holderObj;
                JSONObject data = this.getItemData(viewHolder.getHolderPosition());
                if(data != null) {
                    this.longClickListener.onItemViewLongClick(viewHolder, viewHolder.getHolderPosition(), data);
                }
            }
        } catch ( Throwable e ) {
            Logger.d("adapter", e);
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "inner error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

        // Consumes the long press whenever a listener is set, even when no data was found or an
        // exception was caught.
        return true;
    }

    public void removeData(int position) {
        // Later rows shift down by one; the full refresh rebinds rows so that holder positions are
        // updated.
        this.datas.remove(position);
        notifyDataSetChanged();
    }

    public void setData(JSONArray datas) {
        // Null is replaced by an empty array, so getItemCount can always call size.
        if ( datas == null ) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public void setOnItemLongClickListener(ItemLongClickCallback<JSONObject> listener) {
        this.longClickListener = listener;
    }

    public void addData(JSONObject data){
        datas.add(data);
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     * @param jsonArray 添加的JSONArray
     */
    public void addData(JSONArray jsonArray) {
        // Null or empty input returns without a refresh.
        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }
        for (int i = 0;i < jsonArray.size(); i ++){
            datas.add(jsonArray.getJSONObject(i));
        }
        notifyDataSetChanged();
    }

    public void addItemChildViewClickListener(ECPViewHolder holder, View child, int position) {
        // A null child is ignored, so callers can pass findCachedView results for ids that a
        // layout lacks.
        if (child == null) {
            return;
        }
        // Both tags are needed: onClick needs the holder tag to accept the click and the position
        // tag to route it to onItemChildViewClick.
        child.setTag(TagIds.POSITION_TAG, position);
        child.setTag(TagIds.HOLDER_TAG, holder);
        child.setOnClickListener(this);
    }

    /**
     * Any failure, such as an index out of range, yields null, and the click handlers then skip
     * the callback.
     */
    public JSONObject getItemData(int position) {
        try {
            return this.datas.getJSONObject(position);
        } catch ( Exception e ) {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ECPViewHolder holder, int position) {
        try {
            // The holder keeps the bind position because onClick and onLongClick read it back
            // through getHolderPosition.
            holder.setPosition(position);
            holder.getItemView().setTag(TagIds.HOLDER_TAG, holder);
            // Listeners are attached only when a callback exists at bind time.
            if (this.callback != null) {
                holder.getItemView().setOnClickListener(this);
            }
            if (this.longClickListener != null) {
                holder.getItemView().setOnLongClickListener(this);
            }
            // The data may be null if the element could not be read; subclasses receive it as it
            // is.
            onItemViewBind(holder, position, this.getItemData(position));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter reporter = new CrashReporter(true, AppContext.getInstance().getCrashDir().getAbsolutePath(), AppContext.getInstance().getAppInfo(), "adapter error");
            reporter.uncaughtException(Thread.currentThread(), e);
        }

    }

    @NonNull
    @Override
    public ECPViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is the layout id from getItemViewType; inflating against the parent with
        // attachToRoot false keeps the root's layout params.
        View viewItem = LayoutInflater.from(this.context)
                .inflate(viewType, viewGroup, false);

        return new ECPViewHolder(viewItem, viewType);
    }
}
