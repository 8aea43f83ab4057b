/*
 * A PaintView that also carries the PictureUnit it shows. The setter and getter only store and
 * return the reference, which is null until setPicture is called.
 */
package com.welvavan.widget.richtext;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.picture.PictureUnit;

/** A picture of the rich editor, holding the PictureUnit it shows. */
public class RichImageView extends PaintView {
    private PictureUnit picture;

    public RichImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(PictureUnit picture) {
        this.picture = picture;
    }

    public PictureUnit getPicture() {
        return picture;
    }
}
