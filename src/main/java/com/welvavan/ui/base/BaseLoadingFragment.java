/*
 * Builds the title bar while the fragment asks for its inflater, and initTitle wires the refresh
 * button to onReload. onViewCreated then attaches the bar, builds the LoadingState over the
 * content, and applies any state stored earlier. showLoading, showContent and showLoadFailed all
 * go through setState, which writes pendingState until the LoadingState exists and the
 * LoadingState after that. Subclasses can override onReload and the empty request callbacks.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;

/**
 * A fragment whose content can be covered by a loading state or a "failed, tap to retry" state (laid over the
 * view with id loading_frame, else its root view), and which hears the requests it sends. A state set before the
 * view exists is shown once it does. Its title bar is set up by {@link #initTitle} before the view is created,
 * and shows in the view's title_bar_slot, when the layout has one.
 */
public class BaseLoadingFragment extends BaseThemeFragment implements HttpCallback {
    protected TitleBar mTitleBar;
    private View refreshButton;
    private View progressView;
    private LoadingState loadingState;
    /**
     * Starts as CONTENT, so a fragment that never sets a state shows its content uncovered.
     */
    private int pendingState = LoadingState.CONTENT;

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.getLayoutInflater(savedInstanceState);
        // Inflated with no parent so onViewCreated can add it to the slot; each call creates a new
        // bar and replaces mTitleBar.
        mTitleBar = (TitleBar) inflater.inflate(R.layout.include_fragment_title_bar, null, false);
        initTitle(mTitleBar);
        return inflater;
    }

    /** Sets up the title bar: by default a refresh button on its right, which loads again. */
    protected void initTitle(TitleBar titleBar) {
        titleBar.setRightLayout(R.layout.include_title_refresh);
        // These stay null if a subclass's initTitle skips this one, and the two visibility setters
        // below then throw.
        refreshButton = titleBar.findViewById(R.id.title_refresh);
        progressView = titleBar.findViewById(R.id.title_progress);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button and the failed state's retry both end in onReload.
                onReload();
            }
        });
    }

    public void setRefreshButtonVisible(boolean visible) {
        refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The title bar's spinner, shown while the fragment loads. */
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The title bar's buttons as the dressed-up theme (or the day/night mode) draws them. */
    protected void updateTitleBarSkin() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View slot = view.findViewById(R.id.title_bar_slot);
        // instanceof is also false for null, so a layout with no slot leaves the bar unattached
        // and unskinned.
        if (slot instanceof ViewGroup) {
            ((ViewGroup) slot).addView(mTitleBar);
            updateTitleBarSkin();
        }
        View frame = view.findViewById(R.id.loading_frame);
        // Without loading_frame, the root view itself must be a ViewGroup or this cast throws.
        loadingState = new LoadingState(frame instanceof ViewGroup ? (ViewGroup) frame : (ViewGroup) view,
                new Runnable() {
                    @Override
                    public void run() {
                        onReload();
                    }
                });
        // Replays a state set before the view existed; for example, showLoading in onCreate stores
        // LOADING, and it appears here.
        loadingState.set(pendingState);
    }

    @Override
    protected void onThemeChanged(int mode) {
        super.onThemeChanged(mode);
        // Skins only a bar that onViewCreated attached, matching the check there.
        if (mTitleBar != null && mTitleBar.getParent() != null) {
            updateTitleBarSkin();
        }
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
        // Before the view exists, this reports the stored pending state.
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
        // The default only shows the loading state; nothing is fetched here.
        showLoading();
    }

    /**
     * Empty request callbacks; subclasses override the ones they use.
     */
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
