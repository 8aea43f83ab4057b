/*
 * Pairs each photo with the thumbnail at the same index and hands the pairs to a
 * PhotoViewerAdapter inside a PreviewViewPager built in code. The pager opens at the requested
 * page, and a tap on any photo finishes the screen.
 */
package com.welvavan.ui.picture;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.picture.PhotoViewerAdapter;
import com.welvavan.widget.photoView.PhotoViewController;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through photos (files or URLs, each with an optional thumbnail) at full screen, zoomable; a tap
 * closes it. Extras: the photos, their thumbnails, the page to start at and the orientation.
 */
public class PhotoViewerActivity extends HTBaseThemeActivity {
    public static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
    public static final String EXTRA_THUMBS = "EXTRA_THUMBS";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        ArrayList<String> thumbs = getIntent().getStringArrayListExtra(EXTRA_THUMBS);
        List<Pair<String, String>> images = new ArrayList<>();
        // The pairs follow the photos list. With 3 photos and 1 thumbnail they are (p0, t0), (p1,
        // null) and (p2, null). Extra thumbnails are dropped, and a missing photos extra gives no
        // pages.
        for (int i = 0; photos != null && i < photos.size(); i++) {
            images.add(new Pair<>(photos.get(i), thumbs != null && i < thumbs.size() ? thumbs.get(i) : null));
        }
        PreviewViewPager pager = new PreviewViewPager(this, null);
        // Opaque black behind the photos.
        pager.setBackgroundColor(0xff000000);
        PhotoViewerAdapter adapter = new PhotoViewerAdapter(this,
                getIntent().getIntExtra(EXTRA_ORIENTATION, LinearLayout.VERTICAL));
        adapter.setViewTapListener(new PhotoViewController.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        adapter.setImages(images, true);
        pager.setAdapter(adapter);
        // Set after the adapter so the pager has pages to move to; without the extra it opens at
        // the first page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
