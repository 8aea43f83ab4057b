/*
 * Shows an image from a URI and keeps late results from overwriting newer content. loadImage works
 * out a target size, tries ImageLoader's cache, and otherwise starts a load whose callback it
 * keeps in pending. Any later loadImage, setImageDrawable or setImageResource replaces or clears
 * pending. Each callback acts only while it is still the pending one, so only the latest request
 * reaches the view and its LoadCallback.
 */
package com.welvavan.framework.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that loads its image from a URI with {@link ImageLoader}. */
public class PipelineView extends ImageView {
    /** Called on the main thread. */
    public interface LoadCallback {
        void onSuccess(Drawable drawable);

        void onFailure();

        /** Download progress from 0 to 1, for http(s) images whose length is known. */
        void onProgress(float progress);
    }

    /** The load whose result this view waits for; an image set in the meantime drops it. */
    private ImageLoader.Callback pending;

    public PipelineView(Context context) {
        super(context);
    }

    public PipelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image of the URI; the current image stays until it is ready. On failure the view shows
     * config.errorHolder, when set. The callback may be null.
     */
    public void loadImage(Uri uri, final Config config, final LoadCallback callback) {
        // Dropping the previous load first means its result is ignored even when this call ends on
        // the cached path.
        pending = null;
        int width = 0;
        int height = 0;
        if (config.downsampleEnabled) {
            // getLayoutParams is null while the view has no parent, so 0 is passed in that case
            // and the size falls through to the screen size.
            width = targetSize(getWidth(), getLayoutParams() != null ? getLayoutParams().width : 0,
                    getResources().getDisplayMetrics().widthPixels);
            height = targetSize(getHeight(), getLayoutParams() != null ? getLayoutParams().height : 0,
                    getResources().getDisplayMetrics().heightPixels);
        }
        Bitmap cached = ImageLoader.getCached(uri, width, height);
        if (cached != null) {
            // A cache hit sets the image at once and reports success synchronously, with no
            // onProgress and no load started.
            super.setImageDrawable(new BitmapDrawable(getResources(), cached));
            if (callback != null) {
                callback.onSuccess(getDrawable());
            }
            return;
        }
        // Each call makes a new callback object, so the identity checks below tell this request
        // apart from every earlier one.
        pending = new ImageLoader.Callback() {
            @Override
            public void onProgress(float progress) {
                if (pending == this && callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (pending != this) {
                    return;
                }
                pending = null;
                PipelineView.super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                if (callback != null) {
                    callback.onSuccess(getDrawable());
                }
            }

            @Override
            public void onFailure() {
                if (pending != this) {
                    return;
                }
                pending = null;
                // 0 means no error image; the current image then stays as it was.
                if (config.errorHolder != 0) {
                    PipelineView.super.setImageResource(config.errorHolder);
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        ImageLoader.load(uri, width, height, pending);
    }

    /** The laid-out size, else a fixed size from the layout params, else the screen's. */
    static int targetSize(int laidOut, int layoutParam, int screen) {
        // For example, before layout getWidth() is 0: a layout width of 300 gives 300, while
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) are not positive and fall through to the screen
        // width.
        if (laidOut > 0) {
            return laidOut;
        }
        return layoutParam > 0 ? layoutParam : screen;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // An image set directly wins over any load in flight, because clearing pending makes that
        // load's callbacks return without touching the view.
        pending = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        pending = null;
        super.setImageResource(resId);
    }
}
