/*
 * Keeps the load options in fields set by chained calls; load() turns them into one ImageLoader
 * request and stores its callback in pending. A result is applied only while that same callback is
 * still pending, so a newer load, or any direct setImageDrawable or setImageResource, wins over a
 * late result. onDraw clips everything to a rounded rectangle and strokes an optional border on
 * top.
 */
package com.welvavan.framework.base.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a fluent loader: set the source and options in a chain, then {@link #load()}.
 * The options stay on the view for its later loads.
 */
public class PaintView extends ImageView {
    private Uri uri;
    private int placeHolder;
    private int errorHolder;
    private int resizeWidth;
    private int resizeHeight;
    private boolean downsample;
    private int fadeDuration;
    private Context boundContext;
    private float radius;
    private int borderColor;
    private int borderWidth;

    /** The load whose result this view waits for; an image set in the meantime drops it. */
    private ImageLoader.Callback pending;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintView(Context context) {
        super(context);
        // Stroke style makes the border paint outline the edge instead of filling the view.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The image to load; null shows the placeholder. */
    public PaintView setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** The image to load, decoded no larger than needed for the format's size; a null format changes no size. */
    public PaintView setUri(Uri uri, Config.NetFormat format) {
        this.uri = uri;
        // FORMAT_160 sets the resize to 160 x 160; a null format keeps any earlier resize.
        return format != null ? resize(format.size, format.size) : this;
    }

    /** Drawable shown while loading and when there is no URI; 0 = none. */
    public PaintView placeHolder(int resId) {
        placeHolder = resId;
        return this;
    }

    /** Drawable shown when the load fails; 0 keeps the placeholder. */
    public PaintView errorHolder(int resId) {
        errorHolder = resId;
        return this;
    }

    public PaintView scaleType(ScaleType scaleType) {
        setScaleType(scaleType);
        return this;
    }

    /** Decodes the image sampled down while it stays at least width x height. */
    public PaintView resize(int width, int height) {
        resizeWidth = width;
        resizeHeight = height;
        return this;
    }

    /** The same padding on all sides, from a dimension resource. */
    public PaintView padding(int dimenResId) {
        // Converted to whole pixels once, at call time; the padding is then fixed.
        int px = getResources().getDimensionPixelSize(dimenResId);
        setPadding(px, px, px, px);
        return this;
    }

    /** Without a resize, samples the image down towards the view's size. */
    public PaintView downsample() {
        downsample = true;
        return this;
    }

    /** The context the load belongs to: once that Activity is finishing, results are no longer shown. */
    public PaintView context(Context context) {
        boundContext = context;
        return this;
    }

    /** Fades a loaded image in over this many milliseconds; 0 = no fade. */
    public PaintView fadeDuration(int millis) {
        fadeDuration = millis;
        return this;
    }

    /** Rounds the corners of everything drawn, in pixels. */
    public PaintView radius(float radiusPx) {
        radius = radiusPx;
        // onDraw reads radius on every draw, so invalidating is enough to show the new corners.
        invalidate();
        return this;
    }

    /** Draws a border of this colour and width (pixels) along the (rounded) edge. */
    public PaintView border(int color, int widthPx) {
        borderColor = color;
        borderWidth = widthPx;
        invalidate();
        return this;
    }

    /** Starts loading: the placeholder shows until the image is ready (at once when it is in memory). */
    public PaintView load() {
        // Clearing pending first makes any earlier load's callback ignore its result.
        pending = null;
        if (fadeDuration > 0) {
            // A fade cut short by this new load could leave the view partly transparent, so alpha
            // is reset to 1.
            animate().cancel();
            setAlpha(1f);
        }
        if (uri == null) {
            showHolder(placeHolder);
            return this;
        }
        int width = resizeWidth;
        int height = resizeHeight;
        // An explicit resize wins. The view's size is used only when downsample() was called and a
        // resize side is not positive. Without either, width and height stay as given, possibly 0,
        // which means full size.
        if ((width <= 0 || height <= 0) && downsample) {
            width = PipelineView.targetSize(getWidth(), getLayoutParams() != null ? getLayoutParams().width : 0,
                    getResources().getDisplayMetrics().widthPixels);
            height = PipelineView.targetSize(getHeight(), getLayoutParams() != null ? getLayoutParams().height : 0,
                    getResources().getDisplayMetrics().heightPixels);
        }
        // On a memory hit the image shows at once, with no placeholder and no fade.
        Bitmap cached = ImageLoader.getCached(uri, width, height);
        if (cached != null) {
            super.setImageDrawable(new BitmapDrawable(getResources(), cached));
            return this;
        }
        showHolder(placeHolder);
        // The options are copied now, so changing them while this load runs affects only the next
        // load.
        final int error = errorHolder;
        final int fade = fadeDuration;
        final Context context = boundContext;
        pending = new ImageLoader.Callback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // pending != this means a newer load or a direct image set has replaced this
                // request. A finishing Activity also drops the result.
                if (pending != this || isFinishing(context)) {
                    return;
                }
                pending = null;
                PaintView.super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                if (fade > 0) {
                    // Starts fully transparent and animates to opaque over the duration captured
                    // at load time.
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(fade);
                }
            }

            @Override
            public void onFailure() {
                if (pending != this || isFinishing(context)) {
                    return;
                }
                pending = null;
                // With no error drawable, the placeholder shown by load stays.
                if (error != 0) {
                    PaintView.super.setImageResource(error);
                }
            }
        };
        ImageLoader.load(uri, width, height, pending);
        return this;
    }

    private static boolean isFinishing(Context context) {
        // A null or non-Activity context is never treated as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    private void showHolder(int resId) {
        if (resId != 0) {
            // Uses ImageView's own setters, so showing a holder does not go through this class's
            // overrides that clear pending.
            super.setImageResource(resId);
        } else {
            super.setImageDrawable(null);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any image set from outside replaces a pending load, so that load's later result is
        // discarded.
        pending = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        pending = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            // The clip covers the whole view, padding included.
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Saved and restored by count, so the clip applies only to the image and not to the
            // border or to later drawing.
            int saved = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(saved);
        } else {
            super.onDraw(canvas);
        }
        if (borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // view. A width of 4 insets by 2, and the stroke covers 0 to 4 at each edge.
            float inset = borderWidth / 2f;
            rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Uses the same radius as the clip, so with radius 0 the border has square corners.
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
