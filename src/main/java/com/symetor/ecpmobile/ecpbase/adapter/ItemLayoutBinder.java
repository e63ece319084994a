package com.symetor.ecpmobile.ecpbase.adapter;

/**
 * layout的布局与数据绑定
 */

public interface ItemLayoutBinder<T> {
    /**
     * 返回布局的LayoutRes
     * @param position 布局的index
     * @param object 绘制布局需要的数据
     * @return 布局资源
     */
    int getItemLayoutResourceId(int position,T object);

    /**
     * 绘制完后，数据widget的绑定事件
     * @param viewHolder 当前的viewHolder
     * @param position 当前的index
     * @param object 绑定用的数据
     */
    void onItemViewBind(ECPViewHolder viewHolder, int position, T object);
}
