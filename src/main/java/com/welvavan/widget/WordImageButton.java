/*
 * Draws the content description centred over an ImageButton's image on a translucent rounded
 * plate. The minimum size is computed once, from the description's measured width, at
 * construction.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An icon button whose art is a placeholder shape: it shows its word (its content description) over the shape, white
 * on a dark plate so that it reads on any colour, and is at least as large as its word. It takes no default button
 * background, and shows its art unscaled.
 */
public class WordImageButton extends ImageButton {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        // Passing 0 as the default style attribute skips the button style, which is why no default
        // button background is applied.
        super(context, attrs, 0);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        // 0x99 alpha is about 60% opaque black.
        platePaint.setColor(0x99000000);
        setScaleType(ScaleType.CENTER);
        if (getContentDescription() != null) {
            // Padding is half the text size. At 11sp on a density-2 screen that is 22 px, so
            // padding is 11, the minimum width is text width + 22, and the minimum height is font
            // spacing + 11.
            int padding = (int) wordPaint.getTextSize() / 2;
            setMinimumWidth((int) wordPaint.measureText(getContentDescription().toString()) + 2 * padding);
            // The description is read only here, so changing it later does not change the minimum
            // size. The drawing code does pick up the new word.
            setMinimumHeight((int) wordPaint.getFontSpacing() + padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // Half the plate's width: half the text width plus 3 px of margin on each side.
            float half = wordPaint.measureText(word.toString()) / 2f + 3f;
            // The plate is one font spacing tall and centred vertically in the view.
            float top = (getHeight() - wordPaint.getFontSpacing()) / 2f;
            canvas.drawRoundRect(getWidth() / 2f - half, top, getWidth() / 2f + half, top + wordPaint.getFontSpacing(), 4f, 4f,
                    platePaint);
            // The baseline is (height - ascent - descent) / 2, which centres the glyphs because
            // ascent is negative. For a height of 100, ascent -20 and descent 5, the baseline is
            // 57.5.
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f,
                    wordPaint);
        }
    }
}
