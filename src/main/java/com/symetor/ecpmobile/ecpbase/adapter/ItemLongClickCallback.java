package com.symetor.ecpmobile.ecpbase.adapter;

import android.view.View;

/**
 * 列表长按事件的回调
 */

public interface ItemLongClickCallback<T> {
    /**
     * 列表的item的长按回调
     * @param viewHolder 长按的viewHolder
     * @param position 长按的index
     * @param object 长按item的数据
     */
    void onItemViewLongClick(ECPViewHolder viewHolder, int position, T object);

    /**
     * 列表的item的子view的长按事件
     */
    void onItemChildViewLongClick(ECPViewHolder viewHolder, int position, T object, View view);
}
