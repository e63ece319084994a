/*
 * A base fragment that ties a subclass-made presenter and model to its lifecycle. onCreateView can
 * run again on the same fragment instance, so it first shuts down any earlier pair before it
 * creates and attaches a new one. Pause and resume are forwarded to the presenter before the base
 * class handles them, and destroy releases both objects.
 */
package com.symetor.ecpmobile.ecpbase.base.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseFragment;

public abstract class ECPBaseMVPFragment<M extends MvpModel, V extends MvpView, P extends MvpPresenter>
        extends ECPBaseFragment{
    protected P presenter;
    protected M model;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (model != null) {
            model.release();
        }
        presenter = createPresenter();
        model = createModel();
        // The cast requires the concrete fragment to implement MvpView, or it fails with a
        // ClassCastException. createPresenter must not return null.
        presenter.attach(getContext(), savedInstanceState,model,(MvpView)this);
        // Returns the rootView inherited from ECPBaseFragment, as set up by the super call above.
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (model != null) {
            model.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }
    protected abstract M createModel();
    protected abstract P createPresenter();
}
