package com.welvavan.widget.caseview.target;

import android.graphics.RectF;
import android.widget.PopupWindow;

/**
 * What a guide step points at.
 */
public interface Target {
    /**
     * The target's bounds in the coordinates of the popup's content view.
     */
    RectF getBounds(PopupWindow popup);
}
