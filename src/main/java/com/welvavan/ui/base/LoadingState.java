/*
 * Inflates a cover view into the given parent and shows one of its progress, failure or empty
 * children, or hides the whole cover when content is shown. set and get are package-private and
 * are used by the loading activity in this package.
 */
package com.welvavan.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;

/** The loading, "failed, tap to retry" and "nothing here" cover of a screen: 0 loading, 1 failed, 2 content, 3 empty. */
public class LoadingState {
    public static final int LOADING = 0;
    public static final int FAILED = 1;
    public static final int CONTENT = 2;
    public static final int EMPTY = 3;

    private final View cover;
    private final View progress;
    private final View failed;
    private final View empty;
    private int state = CONTENT;

    /** Lays the cover over the parent's content; a tap on the failure text runs retry. */
    LoadingState(ViewGroup parent, final Runnable retry) {
        // Inflated against parent to get its layout params, then added as the last child, so
        // inside a frame it is drawn over the content.
        cover = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_loading_state, parent, false);
        parent.addView(cover);
        progress = cover.findViewById(R.id.loading_progress);
        failed = cover.findViewById(R.id.loading_failed);
        empty = cover.findViewById(R.id.loading_empty);
        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.run();
            }
        });
        set(CONTENT);
    }

    void set(int newState) {
        state = newState;
        // For example, set(FAILED) makes the cover and failed visible and hides progress and
        // empty. set(CONTENT) hides the cover, so the states of its children no longer matter.
        cover.setVisibility(state == CONTENT ? View.GONE : View.VISIBLE);
        progress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
        failed.setVisibility(state == FAILED ? View.VISIBLE : View.GONE);
        empty.setVisibility(state == EMPTY ? View.VISIBLE : View.GONE);
    }

    int get() {
        return state;
    }
}
