package com.welvavan.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose content (its children in the layout file) can be covered by a loading state or a
 * "failed, tap to retry" state.
 */
public class BaseLoadingLayout extends FrameLayout {
    /** Hears the user ask to load again after a failure. */
    public interface LoadingListener {
        void onRetry(View view);
    }

    private LoadingState loadingState;
    private LoadingListener listener;

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingState = new LoadingState(this, new Runnable() {
            @Override
            public void run() {
                showLoading();
                if (listener != null) {
                    listener.onRetry(BaseLoadingLayout.this);
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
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
    public int getState() {
        return loadingState.get();
    }
}
