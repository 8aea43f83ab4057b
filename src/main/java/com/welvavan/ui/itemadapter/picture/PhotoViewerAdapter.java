/*
 * Pages through a list of image pairs, each holding a source name first and a thumbnail name
 * second. instantiateItem inflates a fresh page for each position, adds it to the container and
 * returns the page itself, which isViewFromObject matches by identity and destroyItem removes.
 * bindImage loads the source, shows load progress and, after the next layout, picks a scale type
 * from the picture's shape. setPrimaryItem keeps the pager's currentPhotoView on the visible page
 * and resets the zoom of the page being left.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.image.base.imagepipeline.common.ImageRotation;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewController;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerAdapter extends PagerAdapter {

    private Context mContext;
    private PhotoViewController.OnViewTapListener viewTapListener;
    /**
     * HORIZONTAL makes bindImage rotate each picture by 90; any other value leaves pictures
     * unrotated.
     */
    private int mOrientation = LinearLayout.VERTICAL;
    /**
     * When false, tall pictures open fit-centred instead of cropped.
     */
    private boolean adjustPictureSize = true;
    private List<Pair<String, String>> imagePairs = new ArrayList<>();
    /**
     * -1 matches no page, so the first setPrimaryItem call always records a photo view.
     */
    private int currentPosition = -1;

    public PhotoViewerAdapter(Context context, int orientation) {
        this.mContext = context;
        this.mOrientation = orientation;
    }

    public void setImages(List<Pair<String, String>> list, boolean refresh) {
        // true replaces the pages and false appends: 3 pages plus 2 new pairs gives 5.
        if (refresh) {
            imagePairs.clear();
        }
        imagePairs.addAll(list);
        notifyDataSetChanged();
    }

    public void setViewTapListener(PhotoViewController.OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
    }

    @Override
    public int getCount() {
        return imagePairs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the same page, so the reset and lookup run only
        // when the page changes. The container must be a PreviewViewPager or the cast fails.
        if (currentPosition != position) {
            PreviewViewPager viewPager = (PreviewViewPager) container;
            if (null != viewPager.currentPhotoView) {
                viewPager.currentPhotoView.resetScale();
            }
            currentPosition = position;
            viewPager.currentPhotoView = (PhotoView) ((View) object).findViewById(AppResources.IdRes.phv_photo_view);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        PhotoHolder imgViews = new PhotoHolder();

        // Every call inflates a new page and nothing is recycled; the page is added to the
        // container here and removed again in destroyItem.
        View view = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.item_photo_viewer_adapter, null);
        container.addView(view);

        imgViews.photoView = (PhotoView) view.findViewById(AppResources.IdRes.phv_photo_view);
        imgViews.photoView.setMaxScale(2.0F);
        // The listener is read when the page is built, so setViewTapListener only affects pages
        // created afterwards.
        imgViews.photoView.setOnViewTapListener(viewTapListener);
        imgViews.progressText = (TextView) view.findViewById(AppResources.IdRes.tv_load_progress);

        Pair<String, String> pair = imagePairs.get(position);

        bindImage(imgViews, pair.first, pair.second);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    private void bindImage(final PhotoHolder holder, final String sourceName, String thumbName) {
        // An empty source shows the error drawable and starts no load.
        if (CollectionUtils.isEmpty(sourceName)) {
            Drawable errorDrawable = mContext.getResources().getDrawable(AppResources.DrawableRes.err_holder_normal);
            holder.photoView.setImageDrawable(errorDrawable);
        } else {
            Uri uri = null;
            // A source that parses to a valid URI is used as is; anything else is read as a local
            // file path.
            if (ImageUtils.isValidUri(ImageUtils.parseUri(sourceName))) {
                uri = ImageUtils.parseUri(sourceName);
            } else {
                uri = ImageUtils.fromFile(new File(sourceName));
            }
            holder.progressText.setVisibility(View.VISIBLE);
            // Starts at zero; onProgress overwrites it, e.g. progress 0.42 becomes 42 and the text
            // " 42%".
            holder.progressText.setText(" 0 %");
            ImageRotation rotation = null;
            if (mOrientation == LinearLayout.HORIZONTAL) {
                rotation = ImageRotation.of(90);
            }
            // Starts from the default config, then turns on automatic animation and turns off
            // downsampling for this viewer.
            Config config = Config.defaultConfig();
            config.animatedConfig.autoAnimated = true;
            config.downsampleEnabled = false;
            holder.photoView.loadImage(uri, ImageUtils.parseUri(thumbName), null, rotation, config, new PipelineView.LoadCallback() {
                @Override
                public void onSuccess(Drawable drawable) {
                    holder.progressText.setVisibility(View.GONE);
                    // Only BitmapDrawable results get the scale-type choice; other drawables keep
                    // the view's current scale type.
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            ViewTreeObserver observerVTO = holder.photoView.getViewTreeObserver();
                            // The choice waits for the next global layout and then removes its own
                            // listener, so it runs once per load.
                            observerVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int bitmapWidth = bitmap.getWidth();
                                    int bitmapHeight = bitmap.getHeight();
                                    if (bitmapWidth != 0) {
                                        // Integer division: 1080 wide by 3600 high gives 3 and is
                                        // cropped, 1080 by 3000 gives 2 and is fit-centred, and
                                        // any picture wider than tall gives 0.
                                        int ratio = bitmapHeight / bitmapWidth;
                                        if (ratio >= 3 && adjustPictureSize) {
                                            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            // CENTER_CROP already fits the tall picture's width to the
                                            // view, so it opens at that fit, unzoomed.
                                            holder.photoView.setInitialScale(1f);
                                        } else {
                                            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    } else {
                                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                    holder.photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure() {
                    holder.progressText.setVisibility(View.GONE);
                }

                @Override
                public void onProgress(float progress) {
                    int percent = (int) (100.0F * progress);
                    holder.progressText.setText(" " + percent + "%");
                }
            });
        }
    }

    public void setAdjustPictureSize(boolean adjustPictureSize) {
        this.adjustPictureSize = adjustPictureSize;
    }

    /**
     * A holder is built fresh for each page and is not stored as a tag, because pages are never
     * reused.
     */
    private static class PhotoHolder {
        PhotoView photoView;
        TextView progressText;

    }
}
