/*
 * Fades views with the view's own property animator, always cancelling the running fade first so
 * two fades never contend for alpha or visibility.
 */
package com.system.util;

import android.view.View;

/** Fades a view in or out; a new fade stops the one under way. */
public class AnimationHelper {
    /** Shows the view, fading it in over durationMs after delayMs. */
    public void show(View view, int durationMs, int delayMs) {
        // Cancelling also drops a pending hide's end action, so an earlier hide cannot make the
        // view invisible after this show.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMs).setStartDelay(delayMs);
    }

    /** Fades the view out over durationMs after delayMs, and then hides it. */
    public void hide(final View view, int durationMs, int delayMs) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(durationMs).setStartDelay(delayMs).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                // Alpha goes back to 1 so a later plain setVisibility(VISIBLE) shows the view
                // opaque.
                view.setAlpha(1f);
            }
        });
    }
}
