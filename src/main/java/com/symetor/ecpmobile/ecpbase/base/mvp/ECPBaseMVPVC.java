/*
 * Gives an ECPBaseVC subclass a presenter and model that it creates itself and that follow the
 * lifecycle. They are attached before super.onCreate, so both are already set while the base
 * class's onCreate runs. Pause, resume and destroy are forwarded to them before the base class
 * handles each event.
 */
package com.symetor.ecpmobile.ecpbase.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

public abstract class ECPBaseMVPVC<M extends MvpModel, V extends MvpView, P extends MvpPresenter> extends ECPBaseVC {
    protected P presenter;
    protected M model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = createPresenter();
        model = createModel();
        // The cast requires the subclass to implement MvpView.
        presenter.attach(this, savedInstanceState, model, (MvpView) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (model != null) {
            model.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    protected abstract M createModel();

    protected abstract P createPresenter();
}
