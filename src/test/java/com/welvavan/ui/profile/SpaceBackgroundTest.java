/*
 * Checks the space background picker, both as its own page and as the second tab of the dress-up
 * screen, against the fake server's state. The tests cover loading presets page by page, setting
 * one preset, and setting an own picture taken from the camera or the album, which goes through
 * the crop screen before it is uploaded. pickAndCrop plays the album and crop screens for a page,
 * spaceTab finds the tab's list, rows counts only data rows, and swipeUp drags a list upward to
 * load its next page. The server state, the stored preference and the marker on the current preset
 * must agree after each change.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.SpaceStyle;
import com.welvavan.ui.game.ResourceTabTest;
import com.welvavan.ui.picture.PictureChooserActivity;
import com.welvavan.ui.picture.PictureCropActivity;
import com.welvavan.ui.theme.ThemeDressActivity;
import com.welvavan.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceBackgroundTest extends AppTest {

    @Test
    public void aPresetIsPickedFromThePagedPresetsAndSetOnTheServer() {
        // Twenty extra presets with ids 100 to 119 all use the same image, which is enough to need
        // a second page.
        for (int i = 0; i < 20; i++) {
            ServerState.SpaceStyle style = new ServerState.SpaceStyle();
            style.id = 100 + i;
            style.title = "背景" + i;
            style.image = "space-1.png";
            server.getState().spaceStyles.add(style);
        }
        ServerState.User user = signIn(10001);
        ProfileInfo profile = new ProfileInfo();
        profile.space = new SpaceStyle();
        // The profile passed in says preset 2 is current, so the page marks that preset and not
        // the one stored in preferences.
        profile.space.id = 2;
        SpaceRecommendActivity page = open(SpaceRecommendActivity.class,
                new Intent().putExtra(SpaceRecommendActivity.PROFILE_INFO_EXTRA, profile));
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // The first page gives seven list rows; each row holds several cells, each with a title
        // and a state text.
        await("the first page", () -> rows(list) == 7);
        View first = ResourceTabTest.rowView(list, 2);
        assertEquals("落日", text(first, R.id.cell_1, R.id.theme_title));
        assertEquals("当前背景", text(first, R.id.cell_1, R.id.theme_state));
        // The swipe sits inside the polled condition, so it is retried until the eighth row from
        // the next page arrives.
        await("the second page", () -> {
            swipeUp(list);
            return rows(list) == 8;
        });

        // Tapping the first cell of the same row sets preset 1 on the server, moves the current
        // marker to that cell and stores its id under the preference key.
        ResourceTabTest.rowView(list, 2).findViewById(R.id.cell_0).performClick();
        await("the preset is set", () -> "已设为空间背景".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user.spaceStyleId);
        assertEquals("当前背景", text(ResourceTabTest.rowView(list, 2), R.id.cell_0, R.id.theme_state));
        assertEquals(1, PreferenceHelper.getInstance().getInt("space_style_background_picture_id", 0));

        // Opened on the dress-up screen, the tab puts album and camera cells first, so the same
        // presets take eight rows.
        ListView cells = spaceTab(open(ThemeDressActivity.class, new Intent()));
        await("the first page after the album and camera", () -> rows(cells) == 8);
        View row = ResourceTabTest.rowView(cells, 1);
        assertEquals("相册", text(row, R.id.cell_0, R.id.theme_title));
        assertEquals("拍照", text(row, R.id.cell_1, R.id.theme_title));
        assertEquals("晴空", text(row, R.id.cell_2, R.id.theme_title));
        // The marker on the third cell comes from the preference stored above, since no profile is
        // passed here.
        assertEquals("当前背景", text(row, R.id.cell_2, R.id.theme_state));
    }

    @Test
    public void anOwnPictureFromTheAlbumOrCameraIsCroppedSquareUploadedAndSet() throws Exception {
        ServerState.User user = signIn(10001);
        Media.registerMediaStore();
        SpaceRecommendActivity page = open(SpaceRecommendActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // No extra presets are added, so a single row loads.
        await("the presets", () -> rows(list) == 1);

        page.findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 300 by 200 picture to the EXTRA_OUTPUT path, as a camera would, and
        // then answers the capture with RESULT_OK and no data.
        File shot = Media.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200, Color.RED);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cameraCrop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PictureCropActivity.class.getName(), cameraCrop.getComponent().getClassName());
        // The camera picture goes to the crop screen as a one-item photo list pointing at the file
        // just written.
        assertEquals(shot.getPath(), ((PictureUnit) cameraCrop.getParcelableArrayListExtra(PictureCropActivity.EXTRA_PHOTOS_KEY).get(0)).localPath);

        // The camera crop is never answered; the album path is the one carried through to the
        // upload.
        page.findViewById(R.id.tv_album).performClick();
        pickAndCrop(page);
        // While the cropped picture uploads, the loading view shows and the album button is
        // disabled, so a second pick cannot start.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        assertFalse(page.findViewById(R.id.tv_album).isEnabled());

        await("the background is set", page::isFinishing);
        assertEquals("背景上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The fake server keeps files Base64-encoded under the fid without its files/ prefix, so
        // the upload is decoded back into image bytes here.
        byte[] stored = Base64.getDecoder().decode(server.getState().files.get(user.spaceFid.substring("files/".length())));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, size);
        // Equal width and height show that the uploaded picture is the square crop and not the 400
        // by 300 source.
        assertEquals(size.outWidth, size.outHeight);
        // An own picture clears the preset id on the server to 0.
        assertEquals(0, user.spaceStyleId);
    }

    @Test
    public void theDressUpScreensAlbumPictureIsCroppedUploadedAndSetAndNoPresetStaysMarked() throws Exception {
        ServerState.User user = signIn(10001);
        Media.registerMediaStore();
        // Storing preset 1 beforehand makes the tab mark it as current when it loads.
        PreferenceHelper.getInstance().putInt("space_style_background_picture_id", 1);
        ThemeDressActivity host = open(ThemeDressActivity.class, new Intent());
        ListView cells = spaceTab(host);
        await("the presets", () -> rows(cells) == 2);
        assertEquals("当前背景", text(ResourceTabTest.rowView(cells, 1), R.id.cell_2, R.id.theme_state));

        // The second cell opens the camera; the test only checks its intent and then goes on
        // through the album in the first cell.
        ResourceTabTest.rowView(cells, 1).findViewById(R.id.cell_1).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        ResourceTabTest.rowView(cells, 1).findViewById(R.id.cell_0).performClick();
        pickAndCrop(host);

        await("the background is set", () -> "背景上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.spaceStyleId);
        // Once an own picture is set, no preset keeps the current marker.
        assertEquals("", text(ResourceTabTest.rowView(cells, 1), R.id.cell_2, R.id.theme_state));
    }

    /** The album (opened by the page) answers with a picture, which the crop screen crops as a person confirms it. */
    private void pickAndCrop(Activity page) throws Exception {
        // Started activities are only recorded and never launched, so the test reads each intent,
        // opens the crop screen itself and hands each result back to the page in order.
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PictureChooserActivity.class.getName(), album.getComponent().getClassName());
        PictureUnit picked = new PictureUnit();
        picked.localPath = Media.picture(new File(page.getCacheDir(), "album.jpg"), 400, 300, Color.BLUE).getPath();
        ArrayList<PictureUnit> selection = new ArrayList<>();
        selection.add(picked);
        // The album's answer is a one-item list under EXTRA_CURRENT_SELECTED, holding a 400 by 300
        // picture in the page's cache directory.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", selection));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        PictureCropActivity cropper = open(PictureCropActivity.class, crop);
        cropper.findViewById(R.id.title_right_button).performClick();
        await("the crop", cropper::isFinishing);
        // The crop screen's own result intent is passed back to the page unchanged, as its answer
        // to the crop request.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /** The dress-up screen's 空间背景 tab, as a person opens it. */
    private static ListView spaceTab(ThemeDressActivity host) {
        ((android.support.v4.view.ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Running the looper for 100 ms lets the pager settle and attach the tab's fragment before
        // it is looked up.
        run(100);
        for (android.support.v4.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof SpaceRecommendFragment) {
                return ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
            }
        }
        // Failing here, rather than returning null, stops a missing tab from surfacing later as an
        // unrelated null pointer.
        throw new AssertionError("no backgrounds tab");
    }

    private static int rows(ListView list) {
        // A list with no adapter yet counts as 0 rows, so polling can start before anything has
        // loaded.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int cell, int id) {
        return ((TextView) row.findViewById(cell).findViewById(id)).getText().toString();
    }

    private static void swipeUp(View view) {
        // The gesture starts 10 px above the bottom and moves up 60 px every 30 ms, ten times,
        // then lifts 600 px higher at 330 ms, all at the list's horizontal middle.
        long down = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float bottom = view.getHeight() - 10;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 30, android.view.MotionEvent.ACTION_MOVE, x, bottom - i * 60, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 330, android.view.MotionEvent.ACTION_UP, x, bottom - 600, 0));
    }
}
