/*
 * Zooms and pans an image by scaling and translating the view itself, driven by a pinch detector
 * and a gesture detector that both see every touch. Pinch and double tap go through zoomTo, which
 * keeps the scale between 1 and maxScale, and drags stay within the scaled overflow. loadImage
 * shows a cached thumbnail at once, then loads the source through the base view and rotates the
 * result before reporting it.
 */
package com.welvavan.widget.photoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.ImageLoader;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.image.base.imagepipeline.common.ImageRotation;

/**
 * A zoomable photo: pinch or double-tap zooms between 1 and the maximum scale, a drag moves the zoomed
 * photo, a single tap goes to the tap listener.
 */
public class PhotoView extends PipelineView {
    private float maxScale = 3f;
    /**
     * The scale resetScale returns to; 1 unless setInitialScale sets it.
     */
    private float initialScale = 1f;
    private PhotoViewController.OnViewTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this pinch step: 2 at a factor of 1.1 becomes
                // 2.2, and 2.8 at 1.2 gives 3.36, which is clamped to a maximum of 3.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below the maximum jumps to it, and the maximum returns to 1, each
                // zoomed about the tap point.
                zoomTo(getScale() < maxScale ? maxScale : 1f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At scale 1 the drag is left to the parent.
                if (getScale() <= 1f) {
                    return false;
                }
                // The scaled view overflows by width times (scale - 1), half on each side, so a
                // 1000 px wide view at scale 3 can move 1000 px either way.
                float limitX = getWidth() * (getScale() - 1) / 2;
                float limitY = getHeight() * (getScale() - 1) / 2;
                // Gesture distances are previous minus current position, so subtracting them makes
                // the photo follow the finger.
                setTranslationX(Math.max(-limitX, Math.min(limitX, getTranslationX() - dx)));
                setTranslationY(Math.max(-limitY, Math.min(limitY, getTranslationY() - dy)));
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getScale() {
        return getScaleX();
    }

    /** The scale the photo opens at and returns to, within 1 and the maximum. */
    public void setInitialScale(float scale) {
        // Clamped against the current maximum, so setMaxScale must come first; with a maximum of
        // 3, 5 becomes 3.
        initialScale = Math.max(1f, Math.min(maxScale, scale));
        resetScale();
    }

    public void resetScale() {
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(initialScale);
        setScaleY(initialScale);
    }

    public void setOnViewTapListener(PhotoViewController.OnViewTapListener listener) {
        tapListener = listener;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(maxScale, scale));
        // Moving the pivot to the focus keeps the point under the fingers in place while the scale
        // changes.
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
        // Back at scale 1 any pan is dropped, so the photo sits centred.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * Shows the thumbnail while it is in memory, then the source. A format decodes the source towards the
     * view's size instead of the config's choice; a rotation turns the loaded photo.
     */
    public void loadImage(Uri source, Uri thumb, Config.NetFormat format, final ImageRotation rotation,
            Config config, final LoadCallback callback) {
        // Only an already cached thumbnail is shown; no separate load starts for it.
        Bitmap cachedThumb = thumb == null ? null : ImageLoader.getCached(thumb, 0, 0);
        if (cachedThumb != null) {
            setImageBitmap(cachedThumb);
        }
        if (format != null) {
            // Sets the flag on the caller's config object, which the load below then uses.
            config.downsampleEnabled = true;
        }
        loadImage(source, config, new LoadCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                // Only bitmap results are rotated, and only by angles that are not whole turns: 90
                // rotates, while 0 or 360 leaves the photo as it is.
                if (rotation != null && rotation.degrees % 360 != 0 && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation.degrees);
                    setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                    // The caller receives the drawable now shown, which holds the rotated bitmap.
                    drawable = getDrawable();
                }
                callback.onSuccess(drawable);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onProgress(float progress) {
                callback.onProgress(progress);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Once zoomed, the parent is asked not to take the gesture, so drags pan the photo instead
        // of scrolling the container.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true keeps the whole gesture coming here, which the detectors need.
        return true;
    }
}
