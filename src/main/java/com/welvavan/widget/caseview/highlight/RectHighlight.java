/*
 * Implements Highlight by drawing the target's bounds unchanged as a rectangle.
 */
package com.welvavan.widget.caseview.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target;

/**
 * The target's own rectangle.
 */
public class RectHighlight implements Highlight {
    @Override
    public void draw(PopupWindow popup, Target target, Canvas canvas, Paint paint) {
        // Bounds are fetched on every draw, so the shape follows the target's current position.
        canvas.drawRect(target.getBounds(popup), paint);
    }
}
