/*
 * Checks PictureChooserActivity as a publisher opens it through AppHelper.openPhotoPicker, with a
 * cap of two pictures. Setup writes four 90 by 60 pictures and lists them in the media store as
 * Camera rows, so the grid holds a camera cell at position 0 followed by the four pictures. One
 * test takes a picture through the camera intent and picks from the grid up to the cap. The other
 * pages through PicturePreviewActivity and feeds its result back to the chooser, which then
 * returns the selection to the publisher.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.module.picture.PictureUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureChooserActivityTest extends AppTest {
    /**
     * The four pictures in the order they were listed; the returned units are compared with these.
     */
    private final List<PictureUnit> device = new ArrayList<>();
    private PictureChooserActivity picker;
    private GridView grid;

    @Before
    public void pictures() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "pics-" + System.nanoTime());
        Media.registerMediaStore();
        for (int i = 1; i <= 4; i++) {
            // Each unit gets id i and its file path, and the media store row holds the same id and
            // path.
            PictureUnit unit = PictureCropActivityTest.unit(i, Media.picture(new File(dir, i + ".jpg"), 90, 60, Color.GREEN));
            device.add(unit);
            Media.pictures.add(new Object[]{(long) i, unit.localPath, "Camera"});
        }
    }

    /** Opens the picker the way a publisher does, with at most two pictures and those already chosen. */
    private void openPicker(PictureUnit... chosen) {
        Activity publisher = Robolectric.buildActivity(Activity.class).setup().get();
        // chosen is passed as null when empty; 534 is the request code checked next, and 2 is the
        // cap.
        AppHelper.openPhotoPicker(publisher, 534, 2, chosen.length == 0 ? null : java.util.Arrays.asList(chosen), 1);
        // The chooser is opened from the intent the publisher started for a result.
        ShadowActivity.IntentForResult started = shadowOf(publisher).getNextStartedActivityForResult();
        assertEquals(534, started.requestCode);
        picker = open(PictureChooserActivity.class, started.intent);
        grid = (GridView) picker.findViewById(R.id.grid);
    }

    @Test
    public void theGridShowsTheCameraFirstAndPicksUpToTheCap() throws Exception {
        openPicker();
        // Five cells: the camera cell plus the four pictures.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("拍照", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());

        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo to the file the capture intent names, then answers RESULT_OK.
        Media.picture(new File(output.getPath()), 60, 90, Color.BLUE);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The new photo is added as one more cell and is selected at once, so the button reads
        // 1/2.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("完成(1/2)", text(R.id.picker_done));

        // Position 2 is now device's first picture, since the camera cell and the new photo come
        // before it; picking it reaches the cap of 2.
        check(2);
        assertEquals("完成(2/2)", text(R.id.picker_done));
        // A third pick is refused with a toast, and the count stays 2/2.
        check(3);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", text(R.id.picker_done));

        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PictureUnit> chosen = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(PictureChooserActivity.EXTRA_CURRENT_SELECTED);
        assertEquals(2, chosen.size());
        // The result lists the choices in the order picked: the camera photo, then the first
        // device picture.
        assertEquals(output.getPath(), chosen.get(0).localPath);
        assertEquals(device.get(0), chosen.get(1));
    }

    @Test
    public void thePreviewPagesThroughThePicturesAndChangesThePickersSelection() {
        // The first device picture starts chosen.
        openPicker(device.get(0));
        // Position 3 is the third picture, after the camera cell, so the preview opens on page 3
        // of 4 with the camera cell left out.
        grid.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        PicturePreviewActivity preview = open(PicturePreviewActivity.class, started.intent);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_preview_pager);
        assertEquals("3/4", previewText(preview, R.id.tv_pagination));
        assertEquals("完成(1)", previewText(preview, R.id.tv_complete));

        // Choosing the third picture brings the total to 2.
        preview.findViewById(R.id.ll_check).performClick();
        assertEquals("完成(2)", previewText(preview, R.id.tv_complete));
        pager.setCurrentItem(3);
        assertEquals("4/4", previewText(preview, R.id.tv_pagination));
        // The fourth picture is refused since the cap is already reached, and its select mark
        // stays off.
        preview.findViewById(R.id.ll_check).performClick();
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!preview.findViewById(R.id.tv_picview_select).isSelected());

        pager.setCurrentItem(0);
        // Page 0 is the first picture, shown as chosen because it came in with the intent;
        // unchecking it leaves only the third.
        assertTrue(preview.findViewById(R.id.tv_picview_select).isSelected());
        preview.findViewById(R.id.ll_check).performClick();
        assertEquals("完成(1)", previewText(preview, R.id.tv_complete));

        preview.findViewById(R.id.tv_complete).performClick();
        // Pressing complete marks the result as confirmed; once handed back to the chooser, it
        // makes the chooser finish with the preview's selection.
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra(PicturePreviewActivity.EXTRA_IS_CONFIRM_KEY, false));
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        ArrayList<PictureUnit> chosen = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(PictureChooserActivity.EXTRA_CURRENT_SELECTED);
        assertEquals(1, chosen.size());
        assertEquals(device.get(2), chosen.get(0));
    }

    private void check(int position) {
        // A fresh row view is built for the position each time; clicking its check mark still
        // changes the chooser's selection, which the done button then reflects.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.check_image).performClick();
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    private static String previewText(Activity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }
}
