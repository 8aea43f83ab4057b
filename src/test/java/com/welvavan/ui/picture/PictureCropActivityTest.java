/*
 * Drives the picture crop screen with native graphics on two generated pictures: tapping a
 * thumbnail on the photo wall switches which crop view is shown, and the confirm button saves the
 * crops and returns their paths. The second test puts a directory where the first crop file would
 * go, so writing fails and the screen closes cancelled. unit builds the parcelable entries both
 * tests pass under EXTRA_PHOTOS_KEY, and open and await come from AppTest.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.AppPaths;
import com.welvavan.AppTest;
import com.welvavan.Media;
import com.welvavan.bbs.R;
import com.welvavan.module.picture.PictureUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCropActivityTest extends AppTest {
    @Test
    public void cropsThePickedPhotosSavesTheCropsAndHandsThemBack() throws Exception {
        // A nanoTime suffix gives each run its own directory, so pictures from earlier runs are
        // never reused.
        File dir = new File(System.getProperty("java.io.tmpdir"), "crop-" + System.nanoTime());
        ArrayList<PictureUnit> photos = new ArrayList<>();
        // A 400 by 300 picture that is not square, followed by a 200 by 200 one that is.
        photos.add(unit(1, Media.picture(new File(dir, "wide.jpg"), 400, 300, Color.RED)));
        photos.add(unit(2, Media.picture(new File(dir, "square.jpg"), 200, 200, Color.BLUE)));
        final PictureCropActivity activity = open(PictureCropActivity.class,
                new Intent().putParcelableArrayListExtra(PictureCropActivity.EXTRA_PHOTOS_KEY, photos));
        // The title counts the shown photo out of the total, so it starts at the first of two.
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CropImageView0).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.photowall)).getChildAt(1).performClick();
        // Tapping the second thumbnail moves the title to 2/2 and swaps which crop view is
        // visible; only one is shown at a time.
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.CropImageView0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CropImageView1).getVisibility());

        activity.findViewById(R.id.title_right_button).performClick();
        // Saving runs after the click returns, so the test polls until the screen finishes instead
        // of asserting at once.
        await("the crops are handed back", activity::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> saved = shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(PictureCropActivity.EXTRA_SAVED_PATHS_KEY);
        // The first photo comes back at the crop path for index 0, while the square second photo
        // comes back at its own path unchanged.
        assertEquals(AppPaths.getCropImagePath(0), saved.get(0));
        assertEquals(photos.get(1).localPath, saved.get(1));
        BitmapFactory.Options crop = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode only fills in the size, which is enough to check the
        // saved crop without loading its pixels.
        crop.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.get(0), crop);
        // The 400 by 300 source is expected to be saved as a 600 by 600 crop.
        assertEquals(600, crop.outWidth);
        assertEquals(600, crop.outHeight);
    }

    @Test
    public void aCropThatCannotBeWrittenIsNotHandedBackAsDone() throws Exception {
        ArrayList<PictureUnit> photos = new ArrayList<>();
        photos.add(unit(1, Media.picture(new File(System.getProperty("java.io.tmpdir"), "crop-" + System.nanoTime() + ".jpg"), 400, 300, Color.RED)));
        // A non-empty directory now sits at the first crop path, so the crop cannot be written
        // there as a file.
        File taken = new File(AppPaths.getCropImagePath(0));
        new File(taken, "in-use").mkdirs();
        final PictureCropActivity activity = open(PictureCropActivity.class,
                new Intent().putParcelableArrayListExtra(PictureCropActivity.EXTRA_PHOTOS_KEY, photos));
        activity.findViewById(R.id.title_right_button).performClick();
        await("the screen closes", activity::isFinishing);
        // The child is deleted first because File.delete removes only empty directories, and both
        // are removed before the assertion so the path is not left blocked if it fails.
        new File(taken, "in-use").delete();
        taken.delete();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Fills in only id and localPath, which are the fields these tests rely on.
     */
    static PictureUnit unit(long id, File file) {
        PictureUnit unit = new PictureUnit();
        unit.id = id;
        unit.localPath = file.getPath();
        return unit;
    }
}
