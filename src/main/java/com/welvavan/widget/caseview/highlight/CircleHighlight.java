/*
 * Implements Highlight by drawing a circle centred on the target's bounds.
 */
package com.welvavan.widget.caseview.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target;

/**
 * A circle around the target's centre, wide enough for its longer side.
 */
public class CircleHighlight implements Highlight {
    @Override
    public void draw(PopupWindow popup, Target target, Canvas canvas, Paint paint) {
        RectF bounds = target.getBounds(popup);
        // A 100 by 40 target gets a radius of 50. The circle spans the full width and reaches past
        // the short sides.
        float radius = Math.max(bounds.width(), bounds.height()) / 2;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
    }
}
