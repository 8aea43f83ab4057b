/*
 * Lays out photos as a horizontal row of 64 dp thumbnails, rebuilding every cell from the photos
 * list whenever the list or the display options change. Photos fall into two groups by whether
 * FileUtils finds their localPath on the device: device photos go to the picker and to uploads,
 * and the rest count as already on the server. openGallery and handleActivityResult form a round
 * trip: the picker gets the device photos and the room left, and its result replaces the device
 * photos while keeping the server ones in front.
 */
package com.welvavan.widget.photowall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.PhotoViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of photo thumbnails; a tap picks one, and when editable a last cell adds more through the photo
 * picker, whose choice comes back to handleActivityResult.
 */
public class PhotoWall2 extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(PictureUnit unit, int position);

        void onAddClick();
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /** The request of the photo picker opened by openGallery. */
    public static final int REQUEST_PICK = 530;
    /**
     * A cap across both groups; the picker gets whatever room the server photos leave.
     */
    public static final int MAX_PHOTOS = 9;

    /**
     * Kept in display order; every change rebuilds the row and reports the new count.
     */
    private final List<PictureUnit> photos = new ArrayList<>();
    private OnItemClickListener listener;
    private OnCountChangedListener countListener;
    /**
     * Starts editable, so the add cell shows until setEditable(false).
     */
    private boolean editable = true;
    private boolean showText;

    public PhotoWall2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPhotos(List<PictureUnit> units, boolean refresh) {
        if (refresh) {
            // Without refresh, the units are appended to the current photos.
            photos.clear();
        }
        if (units != null) {
            photos.addAll(units);
        }
        rebuild();
        countChanged();
    }

    public void addPhoto(PictureUnit unit) {
        photos.add(unit);
        rebuild();
        countChanged();
    }

    public void removePhoto(PictureUnit unit, int position) {
        // Removes by position; later photos move down one index, which the rebuild picks up.
        photos.remove(position);
        rebuild();
        countChanged();
    }

    public void clear() {
        // Empties the list and still rebuilds and reports a count of 0.
        setPhotos(null, true);
    }

    /** The photos whose files are on the device: those that an upload sends. */
    public List<PictureUnit> getPhotos() {
        // A fresh list on every call, so changing it leaves the wall untouched.
        List<PictureUnit> local = new ArrayList<>();
        for (PictureUnit unit : photos) {
            if (FileUtils.exists(unit.localPath)) {
                local.add(unit);
            }
        }
        return local;
    }

    /** Every photo, on the device or already on the server. */
    public List<PictureUnit> getAllItems() {
        return new ArrayList<>(photos);
    }

    public int getItemCount() {
        return photos.size();
    }

    /** Whether the add cell says what it does, in place of a "+". */
    public void setShowText(boolean showText) {
        this.showText = showText;
        rebuild();
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        countListener = listener;
    }

    /**
     * Opens the photo picker with the photos chosen so far on the device, and the room that the photos
     * already on the server leave (topicType 1: a topic, else a reply).
     */
    public void openGallery(int topicType) {
        // The view's context must be an Activity. With 3 photos on the server the picker may hold
        // 9 - 3 = 6, preselected with the device photos.
        AppHelper.openPhotoPicker((Activity) getContext(), REQUEST_PICK, MAX_PHOTOS - onServer().size(), getPhotos(),
                topicType);
    }

    /** Shows the photos full screen from this one. */
    public void previewPhoto(PictureUnit unit, int position) {
        ArrayList<String> addresses = new ArrayList<>();
        for (PictureUnit photo : photos) {
            // A photo with a local path is shown from the device, otherwise from its URL; the list
            // keeps the row's order so position points at the same photo.
            addresses.add(photo.localPath != null ? photo.localPath : photo.url);
        }
        getContext().startActivity(new Intent(getContext(), PhotoViewerActivity.class)
                .putStringArrayListExtra(PhotoViewerActivity.EXTRA_PHOTOS, addresses)
                .putExtra(PhotoViewerActivity.EXTRA_POSITION, position));
    }

    /** Takes the picker's choice (RESULT_OK of openGallery) after the photos on the server; false for other results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, cancelled picks or missing data leave the photos as they
        // are.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        // The picker returns the full device selection, so earlier device photos not chosen again
        // drop out; server A with device B and C, then a choice of C and D, gives A, C, D.
        List<PictureUnit> chosen = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
        List<PictureUnit> kept = onServer();
        if (chosen != null) {
            kept.addAll(chosen);
        }
        // Refresh mode replaces the list, then the row is rebuilt and the count listener runs.
        setPhotos(kept, true);
        return true;
    }

    /** The photos that have no file on the device (already on the server), which the picker is not given. */
    private List<PictureUnit> onServer() {
        List<PictureUnit> remote = new ArrayList<>();
        for (PictureUnit unit : photos) {
            // Exactly the complement of getPhotos, so the two split every photo between them.
            if (!FileUtils.exists(unit.localPath)) {
                remote.add(unit);
            }
        }
        return remote;
    }

    private void countChanged() {
        if (countListener != null) {
            countListener.onCountChanged(photos.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        // Cells are 64 dp squares with a 4 dp gap to their right.
        int size = ScreenUtils.dipToPx(getContext(), 64);
        for (int i = 0; i < photos.size(); i++) {
            final PictureUnit unit = photos.get(i);
            // Each click listener keeps its own index, which holds until the next rebuild.
            final int position = i;
            PaintView cell = new PaintView(getContext());
            cell.scaleType(ImageView.ScaleType.CENTER_CROP).placeHolder(R.drawable.place_holder_normal)
                    .resize(size, size)
                    .setUri(unit.localPath != null ? ImageUriUtils.toUri(unit.localPath) : ImageUriUtils.toUri(unit.url))
                    .load();
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(unit, position);
                    }
                }
            });
            addView(cell, cellParams(size));
        }
        // The add cell always comes last, after every photo.
        if (editable) {
            TextView add = new TextView(getContext());
            // Either a text label or a plus sign, as setShowText chose.
            add.setText(showText ? "添加图片" : "+");
            add.setGravity(Gravity.CENTER);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
            addView(add, cellParams(size));
        }
    }

    private LayoutParams cellParams(int size) {
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = ScreenUtils.dipToPx(getContext(), 4);
        return params;
    }
}
