/*
 * Keeps the crop window in bitmap pixel coordinates and converts between those and view
 * coordinates through the image matrix: touches go through the inverse matrix, drawing goes
 * through the matrix, and padding is removed or added on each side. Loading a bitmap sets a
 * centred window of the aspect ratio; after that, touches either move the window or resize it from
 * its lower-right corner, clamped to the bitmap. The aspect setters and setMinCropWidth are read
 * only when a window is made or resized, so they should be called before the image is loaded.
 */
package com.welvavan.framework.base.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.base.imagepipeline.common.ImageRotation;

/**
 * Shows a photo whole with a crop window over it. The window starts as the largest centred one of the
 * aspect ratio; a drag inside it moves it, a drag at its lower right corner resizes it (keeping the ratio
 * when it is fixed), never narrower than the minimum crop width.
 */
public class CropImageView extends ImageView {
    /**
     * Longest side allowed after sampling in setImagePath; the sample factor doubles until the
     * decoded size fits.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;
    /**
     * Crop window in bitmap pixels, with fractional edges; cropRect rounds it and clips it to the
     * bitmap.
     */
    private final RectF crop = new RectF();
    /**
     * The aspect values set the shape of every new window and, when the ratio is fixed, the height
     * for each width while resizing; a value of 0 leads to a division by zero in setImageBitmap.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int minCropWidth;
    private final Paint dim = new Paint();
    private final Paint frame = new Paint();
    /**
     * Previous touch point in bitmap coordinates; a move shifts the window by the difference from
     * it.
     */
    private float lastX;
    private float lastY;
    /**
     * Chosen once per gesture at ACTION_DOWN, so a whole drag either resizes or moves, never both.
     */
    private boolean resizing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER gives an image matrix of one uniform scale plus a translation, which is what
        // mapRadius(1f) in viewScale and the corner test rely on to read the scale.
        setScaleType(ScaleType.FIT_CENTER);
        dim.setColor(0x99000000);
        frame.setColor(0xffffffff);
        frame.setStyle(Paint.Style.STROKE);
        // The frame stroke is 2 dip converted to pixels, so it looks equally thick at any screen
        // density.
        frame.setStrokeWidth(ScreenUtils.dipToPx(context, 2));
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    /** The narrowest window, in screen pixels. */
    public void setMinCropWidth(int minCropWidth) {
        this.minCropWidth = minCropWidth;
    }

    /** Shows the bitmap, turned by the rotation when one is given; a first load starts a new window. */
    public void setImageBitmap(Bitmap image, ImageRotation rotation, boolean firstLoad) {
        // Multiples of 360, including 0, skip the copy; a negative turn such as -90 still rotates.
        if (rotation != null && rotation.degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation.degrees);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        // Sizes are compared after rotation, so turning a non-square photo by 90 degrees swaps
        // width and height, counts as a new size and resets the window.
        boolean sameSize = bitmap != null && bitmap.getWidth() == image.getWidth() && bitmap.getHeight() == image.getHeight();
        bitmap = image;
        super.setImageBitmap(image);
        if (firstLoad || !sameSize) {
            // Largest window of the ratio that fits: a 1000 x 600 image at 4:3 gives scale =
            // min(250, 200) = 200, so an 800 x 600 window at (100, 0, 900, 600).
            float scale = Math.min(image.getWidth() / (float) aspectX, image.getHeight() / (float) aspectY);
            float w = aspectX * scale;
            float h = aspectY * scale;
            crop.set((image.getWidth() - w) / 2, (image.getHeight() - h) / 2, (image.getWidth() + w) / 2,
                    (image.getHeight() + h) / 2);
        }
        invalidate();
    }

    /** Shows the photo file, sampled down to at most 2048 pixels a side. */
    public void setImagePath(String path, boolean firstLoad) {
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample factor can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer division against a doubling factor: 5000 x 3000 gives 5000 at 1 and 2500 at 2,
        // both over 2048, then 1250 at 4, so every side is sampled by 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        // When the file can't be decoded the second decode returns null and the current image and
        // window are left as they were.
        if (image != null) {
            setImageBitmap(image, null, firstLoad);
        }
    }

    /** Whether the window leaves out part of the photo. */
    public boolean isCropped() {
        // Compares the rounded, clipped window with the full bitmap, so a window that only covers
        // the whole image after rounding counts as not cropped.
        return bitmap != null && !new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()).equals(cropRect());
    }

    /**
     * Needs a bitmap to have been set, because cropRect reads its size.
     */
    public Bitmap getCroppedImage() {
        Rect rect = cropRect();
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private Rect cropRect() {
        Rect rect = new Rect();
        crop.round(rect);
        // Clipping keeps the rectangle inside the bitmap, so createBitmap in getCroppedImage gets
        // bounds it accepts.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The image matrix maps bitmap pixels to the area inside the padding, so the padding is
        // taken off before the inverse matrix brings the touch into bitmap pixels.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        point[0] -= getPaddingLeft();
        point[1] -= getPaddingTop();
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner grab zone is 24 dip on screen converted to bitmap pixels: at density
                // 2 and a view scale of 0.5 it is 48 x 2 = 96 bitmap pixels on each side of the
                // lower-right corner.
                float corner = ScreenUtils.dipToPx(getContext(), 24) * inverse.mapRadius(1f);
                resizing = Math.abs(point[0] - crop.right) < corner && Math.abs(point[1] - crop.bottom) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resize(point[0], point[1]);
                } else {
                    // Each shift is clamped so the window stays inside the bitmap: with crop.left
                    // at 50, a drag of -80 becomes max(-50, -80) = -50 and the left edge stops at
                    // 0.
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, point[0] - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, point[1] - lastY));
                    crop.offset(dx, dy);
                }
                invalidate();
                break;
        }
        // Updated on every event, including ACTION_DOWN, so the first move measures from the down
        // point.
        lastX = point[0];
        lastY = point[1];
        // Returning true keeps the gesture's later MOVE events coming to this view.
        return true;
    }

    private void resize(float x, float y) {
        // The minimum width is given in screen pixels and turned into bitmap pixels by dividing by
        // the view scale; the 0.0001 floor avoids dividing by zero before layout, and the result
        // never exceeds the bitmap width: 300 screen pixels at scale 0.5 means 600 bitmap pixels.
        float minWidth = Math.min(bitmap.getWidth(), minCropWidth / Math.max(0.0001f, viewScale()));
        // The left and top edges stay put; only the right and bottom edges follow the finger,
        // limited by the bitmap's right and bottom edges.
        float width = Math.max(minWidth, Math.min(bitmap.getWidth() - crop.left, x - crop.left));
        float height = Math.max(1, Math.min(bitmap.getHeight() - crop.top, y - crop.top));
        if (fixedAspectRatio) {
            // With a fixed ratio the height follows the width; if that runs past the bottom, the
            // height is cut to fit and the width follows it: at 4:3, top 500, bitmap height 1000
            // and width 800, height 600 ends at 1100, so the height becomes 500 and the width
            // 666.7.
            height = width * aspectY / aspectX;
            if (crop.top + height > bitmap.getHeight()) {
                height = bitmap.getHeight() - crop.top;
                width = height * aspectX / aspectY;
            }
        }
        crop.right = crop.left + width;
        crop.bottom = crop.top + height;
    }

    /** Screen pixels per photo pixel. */
    private float viewScale() {
        // For the uniform scale that FIT_CENTER produces, mapping a radius of 1 gives the scale
        // factor itself.
        return getImageMatrix().mapRadius(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The reverse of the touch mapping: bitmap pixels through the image matrix, then the
        // padding is added back to get view coordinates.
        RectF shown = new RectF(crop);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        Path outside = new Path();
        // With even-odd filling the area inside both rectangles counts as outside the path, so
        // only the part of the view around the window is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        canvas.drawPath(outside, dim);
        canvas.drawRect(shown, frame);
    }
}
