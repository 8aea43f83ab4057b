/*
 * Extends TitleBar with two things: an inflated search layout placed to the right of a fixed
 * margin, and a background loaded through ImageLoader. The image loader's callbacks update the
 * bar's background first and then notify the caller's listener. The listener is called without a
 * null check, so the caller must pass one.
 */
package com.welvavan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.ImageLoader;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.title.TitleBar;

/** A title bar with a search field beside its left part, whose background can be a dressed-up theme's image. */
public class ThemeTitleBar extends TitleBar {
    /** How loading the background went, on the main thread. */
    public interface BackgroundLoadListener {
        void onLoadSuccess(Drawable drawable);

        void onLoadFailed();

        void onProgress(float progress);
    }

    public ThemeTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The search field fills the bar right of a back button's width. */
    public void setSearchLayout(int layoutRes) {
        // Both dimensions fill the bar, so the only thing that stops the search layout covering
        // the left part is the left margin.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margin is 48dp converted to pixels, which is 96 px at a density of 2.
        params.leftMargin = ScreenUtils.dipToPx(getContext(), 48);
        // The layout is inflated against this bar without attaching it, so its root layout params
        // are resolved. It is then added with the explicit params above.
        addView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), params);
    }

    /** Loads the image as the bar's background; on failure the bar shows config.errorHolder, when set. */
    public void loadBackground(Uri uri, final Config config, final BackgroundLoadListener listener) {
        ImageLoader.load(uri, 0, 0, new ImageLoader.Callback() {
            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // Wraps the bitmap with the bar's resources so the drawable takes the display
                // density.
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                // The background is set before the listener is told, so onLoadSuccess sees the bar
                // already painted.
                setBackground(drawable);
                listener.onLoadSuccess(drawable);
            }

            @Override
            public void onFailure() {
                // An errorHolder of 0 means no resource is set, and the current background is left
                // as it is.
                if (config.errorHolder != 0) {
                    setBackgroundResource(config.errorHolder);
                }
                // The listener hears of the failure whether or not a fallback was applied.
                listener.onLoadFailed();
            }
        });
    }
}
