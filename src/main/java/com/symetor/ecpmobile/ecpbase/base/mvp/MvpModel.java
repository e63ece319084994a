/*
 * Data-layer contract of the MVP split; implementers provide only release().
 */
package com.symetor.ecpmobile.ecpbase.base.mvp;

/**
 * MVP 数据层
 */
public interface MvpModel {
    void release();
}
