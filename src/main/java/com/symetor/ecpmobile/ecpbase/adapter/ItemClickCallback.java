package com.symetor.ecpmobile.ecpbase.adapter;

import android.view.View;

/**
 * 列表的点击事件回调
 */

public interface ItemClickCallback<T> {
    /**
     * 列表item的点击事件
     * @param viewHolder 点击的viewHolder
     * @param position 点击的index
     * @param object item对应的数据
     */
    void onItemViewClick(ECPViewHolder viewHolder, int position, T object);

    /**
     * 列表item的子view的点击事件
     * @param viewHolder 点击的viewHolder
     * @param position 点击的index
     * @param object item对应的数据
     * @param view 点击的view
     */
    void onItemChildViewClick(ECPViewHolder viewHolder, int position, T object, View view);
}
