package com.symetor.ecpmobile.ecpbase.base.mvp;

/**
 * MVP 视图层
 */
public interface MvpView {
}
