/*
 * Logic-layer contract: attach wires a presenter to its context, saved state, model and view, and
 * the other methods mirror the host's lifecycle.
 */
package com.symetor.ecpmobile.ecpbase.base.mvp;

import android.content.Context;
import android.os.Bundle;

/**
 * MVP 逻辑层
 */
public interface MvpPresenter {
    void attach(Context context, Bundle savedInstanceState, MvpModel model, MvpView view);

    void onResume();

    void onPause();

    void onDestroy();
}
