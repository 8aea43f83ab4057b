/*
 * Implements Highlight by drawing the target's bounds as a rectangle with fixed corner radii.
 */
package com.welvavan.widget.caseview.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target;

/**
 * The target's rectangle with rounded corners of the given radii in pixels.
 */
public class RoundRectHighlight implements Highlight {
    /**
     * The horizontal and vertical corner radii, fixed at construction and passed unchanged to
     * drawRoundRect.
     */
    private final int radiusX;
    private final int radiusY;

    public RoundRectHighlight(int radiusX, int radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public void draw(PopupWindow popup, Target target, Canvas canvas, Paint paint) {
        // Each corner becomes an ellipse quarter with these two radii. Equal values give circular
        // corners.
        canvas.drawRoundRect(target.getBounds(popup), radiusX, radiusY, paint);
    }
}
