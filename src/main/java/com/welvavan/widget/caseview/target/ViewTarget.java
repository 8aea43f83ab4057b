/*
 * Implements Target for a live view, reading its on-screen position and current size each time
 * bounds are asked for.
 */
package com.welvavan.widget.caseview.target;

import android.graphics.RectF;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A view on screen, measured where it is at the time the guide is drawn.
 */
public class ViewTarget implements Target {
    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public RectF getBounds(PopupWindow popup) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] origin = new int[2];
        popup.getContentView().getLocationOnScreen(origin);
        // Subtracting the popup content's screen origin moves the view into popup coordinates. A
        // view at (100, 300) under a popup at (0, 50) gives (100, 250).
        float left = location[0] - origin[0];
        float top = location[1] - origin[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
