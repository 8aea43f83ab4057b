/*
 * Opens PhotoViewerActivity with a local picture file and a picture from the test server, then
 * checks what the pager shows. The first test double-taps to zoom, pages to the server picture
 * (which resets the zoom) and waits for it to load, then single-taps to close. The second test
 * checks that a tall picture is fitted to the view's width. Loading is awaited through shownWidth,
 * which reads the bitmap of the pager's current PhotoView.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode gives real bitmaps, so decoded widths can be compared.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerActivityTest extends AppTest {
    @Test
    public void pagesThroughFileAndServerPicturesAndZoomsThem() throws Exception {
        // A 120 by 80 picture in a temp file whose name is unique per run.
        File local = Media.picture(new File(System.getProperty("java.io.tmpdir"), "view-" + System.nanoTime() + ".jpg"), 120, 80, Color.RED);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(local.getPath());
        photos.add(server.getBaseUrl() + "/files/topic-501-1.png");
        final PhotoViewerActivity activity = open(PhotoViewerActivity.class,
                new Intent().putStringArrayListExtra(PhotoViewerActivity.EXTRA_PHOTOS, photos));
        final PreviewViewPager pager = (PreviewViewPager) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await("the file shows", () -> shownWidth(pager.currentPhotoView) == 120);
        PhotoView first = pager.currentPhotoView;

        // Two taps 100 ms apart count as a double tap and zoom the view to 2.
        tap(first, 0);
        tap(first, 100);
        assertEquals(2f, first.getScaleX(), 0.01f);

        pager.setCurrentItem(1);
        // Moving to the next page resets the previous view's zoom to 1.
        assertEquals(1f, first.getScaleX(), 0.01f);
        // The server keeps files Base64-encoded; decoding one gives the width the viewer must
        // show.
        byte[] png = Base64.getDecoder().decode(server.getState().files.get("topic-501-1.png"));
        final int width = BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
        await("the server picture shows", () -> shownWidth(pager.currentPhotoView) == width);
        View progress = ((View) pager.currentPhotoView.getParent()).findViewById(R.id.tv_load_progress);
        // The load progress text is hidden once the picture is shown.
        assertEquals(View.GONE, progress.getVisibility());

        tap(pager.currentPhotoView, 0);
        // A single tap closes the viewer; run(500) lets the delayed handling happen before the
        // check.
        run(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTallPictureOpensWithItsWidthFittedToTheView() throws Exception {
        File tall = Media.picture(new File(System.getProperty("java.io.tmpdir"), "tall-" + System.nanoTime() + ".jpg"), 60, 300, Color.BLUE);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(tall.getPath());
        PhotoViewerActivity activity = open(PhotoViewerActivity.class,
                new Intent().putStringArrayListExtra(PhotoViewerActivity.EXTRA_PHOTOS, photos));
        final PreviewViewPager pager = (PreviewViewPager) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Waits for the 60-pixel-wide bitmap and for the view to switch to CENTER_CROP.
        await("the picture is fitted", () -> shownWidth(pager.currentPhotoView) == 60
                && pager.currentPhotoView.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        PhotoView view = pager.currentPhotoView;
        float[] matrix = new float[9];
        view.getImageMatrix().getValues(matrix);
        // The bitmap's shown width is 60 times the matrix x scale times the view's own scale, and
        // it must equal the view's width within a pixel; for a 480-pixel view the product of the
        // scales is 8.
        assertEquals(view.getWidth(), 60 * matrix[Matrix.MSCALE_X] * view.getScaleX(), 1f);
    }

    private static int shownWidth(PhotoView view) {
        // Returns -1 before a bitmap is shown, so awaits on a width keep waiting.
        return view != null && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static void tap(View view, long later) {
        // The down time is shifted by later, so two calls can be spaced in event time without
        // waiting; the up event follows 20 ms after the down at the same point.
        long down = SystemClock.uptimeMillis() + later;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
