/*
 * Puts a subclass's layout inside a frame and lays a LoadingState cover over it. The show* calls
 * switch the cover. A tap on the cover's failure text calls onReload, which by default only goes
 * back to the loading state.
 */
package com.welvavan.ui.base;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;

/** A titled activity whose content can be covered by a loading state or a "failed, tap to retry" state. */
public class HTBaseLoadingActivity extends HTBaseActivity {
    private LoadingState loadingState;

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into loading_frame before the LoadingState is built, so
        // the cover is added after it and drawn above it; loadingState is null until this runs, so
        // the show* methods and getLoadingState need it first.
        super.setContentView(R.layout.include_loading_frame);
        FrameLayout frame = (FrameLayout) findViewById(R.id.loading_frame);
        LayoutInflater.from(this).inflate(layoutResID, frame, true);
        loadingState = new LoadingState(frame, new Runnable() {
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
}
