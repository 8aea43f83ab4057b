/*
 * A pager adapter that builds one PhotoView page per picture and destroys it when it leaves the
 * pager's range.
 */
package com.welvavan.ui.itemadapter.picture;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.framework.base.image.Config;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.photoView.PhotoView;

import java.util.ArrayList;
import java.util.List;

/** One zoomable page a picture, its file or else its url. */
public class PicturePreviewAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<PictureUnit> pictures = new ArrayList<>();

    public PicturePreviewAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<PictureUnit> data, boolean refresh) {
        if (refresh) {
            pictures.clear();
        }
        // data must not be null; addAll throws on null.
        pictures.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PictureUnit unit = pictures.get(position);
        PhotoView page = new PhotoView(activity, null);
        // The page is added to the pager before its image is requested.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A local file is preferred. The url is used only when localPath is null.
        page.loadImage(ImageUriUtils.toUri(unit.localPath != null ? unit.localPath : unit.url), Config.defaultConfig(), null);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are never reused; each is rebuilt in instantiateItem.
        container.removeView((View) object);
    }
}
