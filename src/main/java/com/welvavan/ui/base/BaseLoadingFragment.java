package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;

/**
 * A fragment whose content can be covered by a loading state or a "failed, tap to retry" state (laid over its
 * root view), and which hears the requests it sends. A state set before the view exists is shown once it does.
 */
public class BaseLoadingFragment extends BaseThemeFragment implements HttpCallback {
    private LoadingState loadingState;
    private int pendingState = LoadingState.CONTENT;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingState = new LoadingState((ViewGroup) view, new Runnable() {
            @Override
            public void run() {
                onReload();
            }
        });
        loadingState.set(pendingState);
    }

    public void showLoading() {
        setState(LoadingState.LOADING);
    }

    public void showContent() {
        setState(LoadingState.CONTENT);
    }

    public void showLoadFailed() {
        setState(LoadingState.FAILED);
    }

    /** 0 while loading, 1 after a failure, 2 with the content shown. */
    public int getLoadingState() {
        return loadingState == null ? pendingState : loadingState.get();
    }

    private void setState(int state) {
        if (loadingState == null) {
            pendingState = state;
        } else {
            loadingState.set(state);
        }
    }

    /** The user asked to try again after a failure. */
    protected void onReload() {
        showLoading();
    }

    @Override
    public void onRequestStart(HttpResponse response) {
    }

    @Override
    public void onRequestFail(HttpResponse response) {
    }

    @Override
    public void onRequestDone(HttpResponse response) {
    }
}
