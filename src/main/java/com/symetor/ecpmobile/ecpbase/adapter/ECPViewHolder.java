/*
 * Row holder that keeps its own copy of the bound position, which the adapters set on each bind
 * and read in their click handlers. It caches child views by id, so repeated lookups skip
 * findViewById.
 */
package com.symetor.ecpmobile.ecpbase.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表viewHolder
 */

public class ECPViewHolder extends RecyclerView.ViewHolder {
    protected View itemView;
    protected SparseArray<View> viewCache;
    /**
     * Stays 0 until the first setPosition call.
     */
    protected int position = 0;

    public ECPViewHolder(View view, int layoutResId) {
        super(view);
        this.itemView = view;
        this.viewCache = new SparseArray<>();
    }

    public int getHolderPosition() {
        return this.position;
    }

    public View getItemView() {
        return this.itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findCachedView(int resourceId) {
        T tmp = (T) this.viewCache.get(resourceId);
        // A miss runs findViewById and caches the result; for an id absent from the layout the
        // stored value is null, so get returns null again and the search repeats on every call.
        if ( tmp == null ) {
            tmp = (T) this.itemView.findViewById(resourceId);
            this.viewCache.put(resourceId, tmp);
        }
        return tmp;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
