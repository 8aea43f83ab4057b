package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;

/**
 * A fragment whose content can be covered by a loading state or a "failed, tap to retry" state (laid over its
 * root view), and which hears the requests it sends.
 */
public class BaseLoadingFragment extends BaseThemeFragment implements HttpCallback {
    private LoadingState loadingState;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingState = new LoadingState((ViewGroup) view, new Runnable() {
            @Override
            public void run() {
                onReload();
            }
        });
    }

    public void showLoading() {
        loadingState.set(LoadingState.LOADING);
    }

    public void showContent() {
        loadingState.set(LoadingState.CONTENT);
    }

    public void showLoadFailed() {
        loadingState.set(LoadingState.FAILED);
    }

    /** 0 while loading, 1 after a failure, 2 with the content shown. */
    public int getLoadingState() {
        return loadingState.get();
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
