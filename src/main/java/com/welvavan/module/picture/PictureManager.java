/*
 * Keeps two lists in one shared instance: every image the media store holds, newest added first,
 * and the subset the picker shows, which callers fill through updatePictures. Both getters and
 * loadPictures hand out the live lists, so later loads and updates change what earlier callers
 * hold.
 */
package com.welvavan.module.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's pictures, newest first, and the part of them the picker shows. */
public class PictureManager {
    private static final PictureManager instance = new PictureManager();

    private final List<PictureUnit> allPictures = new ArrayList<>();
    private final List<PictureUnit> displayedPictures = new ArrayList<>();

    public static PictureManager getInstance() {
        return instance;
    }

    /** Reads the device's pictures from the media store. */
    public List<PictureUnit> loadPictures(Context context) {
        // Cleared first so that a reload replaces the list instead of appending to it; when the
        // query returns no cursor, the list stays empty.
        allPictures.clear();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    PictureUnit unit = new PictureUnit();
                    // Column indexes follow the projection order: 0 is _ID and 1 is DATA.
                    unit.id = cursor.getLong(0);
                    unit.localPath = cursor.getString(1);
                    allPictures.add(unit);
                }
            } finally {
                cursor.close();
            }
        }
        return allPictures;
    }

    public List<PictureUnit> getAllPictures() {
        return allPictures;
    }

    /** The pictures on show, in order; the picture preview pages through them. */
    public List<PictureUnit> getDisplayedPictures() {
        return displayedPictures;
    }

    public void updatePictures(List<PictureUnit> pictures, boolean refresh) {
        if (refresh) {
            // With refresh true the shown pictures are replaced; with false they are appended, so
            // 30 shown plus a page of 30 becomes 60.
            displayedPictures.clear();
        }
        displayedPictures.addAll(pictures);
    }
}
