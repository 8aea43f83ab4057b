package com.welvavan.widget.caseview.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.PopupWindow;

import com.welvavan.widget.caseview.target.Target;

/**
 * The shape cut out of the guide's mask around its target.
 */
public interface Highlight {
    /**
     * Draws the shape around the target's bounds with the given paint (CaseView passes a CLEAR
     * paint, so the shape erases the mask).
     */
    void draw(PopupWindow popup, Target target, Canvas canvas, Paint paint);
}
