/*
 * Implements Target for a fixed rectangle. On each call it converts the rectangle from the
 * activity window's coordinates into the popup content's coordinates.
 */
package com.welvavan.widget.caseview.target;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.widget.PopupWindow;

/**
 * A rectangle given in the coordinates of the activity's window (as getLocationInWindow reports).
 */
public class RectTarget implements Target {
    private final RectF rect;
    /**
     * Must be an Activity, or the cast in getBounds throws ClassCastException.
     */
    private final Context context;

    public RectTarget(RectF rect, Context context) {
        this.rect = rect;
        this.context = context;
    }

    @Override
    public RectF getBounds(PopupWindow popup) {
        // window -> screen through the activity's decor view, then screen -> popup
        int[] window = new int[2];
        ((Activity) context).getWindow().getDecorView().getLocationOnScreen(window);
        int[] origin = new int[2];
        popup.getContentView().getLocationOnScreen(origin);
        // Offsets a copy, so the stored rectangle is never moved and repeated calls do not add up.
        RectF bounds = new RectF(rect);
        // With the decor view at (0, 0) and the popup content at (0, 50), a rect at top 300 ends
        // up at top 250.
        bounds.offset(window[0] - origin[0], window[1] - origin[1]);
        return bounds;
    }
}
