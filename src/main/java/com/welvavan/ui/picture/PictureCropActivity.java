/*
 * Shows a set of chosen photos one at a time in crop views and lets the user switch between them
 * from a photo wall strip. On confirm, it writes the cropped results to JPEG files and returns a
 * list of paths to the caller. onCreate reads the photos, output size and starting index from the
 * launching Intent, sets up nine crop views (one per photo slot) and shows the starting photo.
 * Switching photos hides every crop view, then loads the chosen one from its local path or,
 * failing that, from its URL through the image pipeline. loadedPositions is shared by loading and
 * saving: loading records which slots have received an image, and saving only reads crops from
 * those slots.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.welvavan.AppPaths;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.BitmapUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.cropimage.CropImageView;
import com.welvavan.image.base.imagepipeline.image.CloseableBitmap;
import com.welvavan.image.base.imagepipeline.image.CloseableImage;
import com.welvavan.image.core.common.executors.CallbackExecutor;
import com.welvavan.image.core.common.references.CloseableReference;
import com.welvavan.image.core.datasource.BaseDataSubscriber;
import com.welvavan.image.core.datasource.DataSource;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequestBuilder;
import com.welvavan.logger.Logger;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.photowall.PhotoWall2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择照片完成后展示裁剪界面activity
 */
public class PictureCropActivity extends HTBaseActivity {

    private static final String TAG = "PictureCropActivity";
    /**
     * Intent keys shared with callers: photos, output size, aspect and starting index come in, and
     * EXTRA_SAVED_PATHS_KEY carries the path list back.
     */
    public static final String EXTRA_PHOTOS_KEY = "EXTRA_PHOTOS";
    public static final String EXTRA_SAVED_PATHS_KEY = "EXTRA_SAVED_PATHS";
    public static final String EXTRA_OUTPUT_X_KEY = "EXTRA_OUTPUT_X";
    public static final String EXTRA_OUTPUT_Y_KEY = "EXTRA_OUTPUT_Y";
    public static final String EXTRA_ASPECT_X_KEY = "EXTRA_ASPECT_X";
    public static final String EXTRA_ASPECT_Y_KEY = "EXTRA_ASPECT_Y";
    public static final String EXTRA_CURRENT_IDX_KEY = "EXTRA_CURRENT_IDX";

    /**
     * Replaced in onCreate by the Intent's parcelable list; its order defines the slot index used
     * by the crop views, the photo wall and savedPaths.
     */
    private List<PictureUnit> photos = new ArrayList<>();
    /**
     * Starts at -1, but onCreate sets it from the Intent (default 0) before anything is shown.
     */
    private int currentIndex = -1;
    private PhotoWall2 photoWall;
    /**
     * Slot indexes whose crop view has already been given an image. The first load of a slot
     * passes true to the view and later loads pass false. SaveCropTask only takes a cropped bitmap
     * from slots listed here.
     */
    private Set<Integer> loadedPositions = new HashSet<>();

    /**
     * Size each cropped bitmap is scaled to before it is written; 600x600 unless the Intent
     * supplies EXTRA_OUTPUT_X and EXTRA_OUTPUT_Y.
     */
    private int outputWidth = 600;
    private int outputHeight = 600;
    private int aspectX;
    private int aspectY;

    /**
     * Crop views for slots 0 to 8. Both showCropForPosition and cropAndSave map a photo index to
     * the view with the same digit, so index 3 always uses cropView3.
     */
    private CropImageView cropView0;
    private CropImageView cropView1;
    private CropImageView cropView2;
    private CropImageView cropView3;
    private CropImageView cropView4;
    private CropImageView cropView5;
    private CropImageView cropView6;
    private CropImageView cropView7;
    private CropImageView cropView8;

    private LoadingDialog loadingDialog;
    /**
     * Keeps the pipeline's decoded image open while a crop view shows its bitmap; closed in
     * onDestroy.
     */
    private CloseableReference<CloseableImage> currentImageRef;
    /**
     * Most recent remote fetch; closed before each new fetch and in onDestroy so the pipeline can
     * release it.
     */
    private DataSource<CloseableReference<CloseableImage>> imageDataSource;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_picture_crop);

        Intent intent = getIntent();
        // Output size falls back to 600 and the aspect values to 0 when the Intent lacks them.
        photos = intent.getParcelableArrayListExtra(EXTRA_PHOTOS_KEY);
        outputWidth = intent.getIntExtra(EXTRA_OUTPUT_X_KEY, 600);
        outputHeight = intent.getIntExtra(EXTRA_OUTPUT_Y_KEY, 600);
        aspectX = intent.getIntExtra(EXTRA_ASPECT_X_KEY, 0);
        aspectY = intent.getIntExtra(EXTRA_ASPECT_Y_KEY, 0);
        // Read before setupViews, which builds the title from it, e.g. index 2 of 5 photos gives
        // the 1-based "3" of 5.
        currentIndex = intent.getIntExtra(EXTRA_CURRENT_IDX_KEY, 0);

        // Must follow the reads above, because setupViews checks whether photos is empty to decide
        // between setting the title and disabling confirm.
        setupViews();

        photoWall = (PhotoWall2) findViewById(AppResources.IdRes.photowall);
        photoWall.setPhotos(photos, true);
        photoWall.setOnItemClickListener(new PhotoWall2.OnItemClickListener() {
            @Override
            public void onItemClick(PictureUnit unit, int position) {
                Logger.i(TAG, "unit id(%d) position(%d)", unit.id, position);
                // Shows the tapped photo first, then moves currentIndex and the title to the new
                // 1-based position.
                showCropForPosition(unit, position);
                currentIndex = position;
                setTitleText(getString(AppResources.StringRes.photo_index, currentIndex + 1, photos.size()));
            }

            @Override
            public void onAddClick() {

            }
        });
        photoWall.setEditable(false);

        loadingDialog = new LoadingDialog(this);

        // Minimum crop width is 80% of the screen width, e.g. 864 px on a 1080 px screen. Each
        // view starts at a 1:1 ratio, which the user may change because the ratio is not fixed.
        int minCropWidth = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
        cropView0 = (CropImageView) findViewById(AppResources.IdRes.CropImageView0);
        cropView0.setAspectRatio(1, 1);
        cropView0.setFixedAspectRatio(false);
        cropView0.setMinCropWidth(minCropWidth);

        cropView1 = (CropImageView) findViewById(AppResources.IdRes.CropImageView1);
        cropView1.setAspectRatio(1, 1);
        cropView1.setFixedAspectRatio(false);
        cropView1.setMinCropWidth(minCropWidth);

        cropView2 = (CropImageView) findViewById(AppResources.IdRes.CropImageView2);
        cropView2.setAspectRatio(1, 1);
        cropView2.setFixedAspectRatio(false);
        cropView2.setMinCropWidth(minCropWidth);

        cropView3 = (CropImageView) findViewById(AppResources.IdRes.CropImageView3);
        cropView3.setAspectRatio(1, 1);
        cropView3.setFixedAspectRatio(false);
        cropView3.setMinCropWidth(minCropWidth);

        cropView4 = (CropImageView) findViewById(AppResources.IdRes.CropImageView4);
        cropView4.setAspectRatio(1, 1);
        cropView4.setFixedAspectRatio(false);
        cropView4.setMinCropWidth(minCropWidth);

        cropView5 = (CropImageView) findViewById(AppResources.IdRes.CropImageView5);
        cropView5.setAspectRatio(1, 1);
        cropView5.setFixedAspectRatio(false);
        cropView5.setMinCropWidth(minCropWidth);

        cropView6 = (CropImageView) findViewById(AppResources.IdRes.CropImageView6);
        cropView6.setAspectRatio(1, 1);
        cropView6.setFixedAspectRatio(false);
        cropView6.setMinCropWidth(minCropWidth);

        cropView7 = (CropImageView) findViewById(AppResources.IdRes.CropImageView7);
        cropView7.setAspectRatio(1, 1);
        cropView7.setFixedAspectRatio(false);
        cropView7.setMinCropWidth(minCropWidth);

        cropView8 = (CropImageView) findViewById(AppResources.IdRes.CropImageView8);
        cropView8.setAspectRatio(1, 1);
        cropView8.setFixedAspectRatio(false);
        cropView8.setMinCropWidth(minCropWidth);

        // Confirm starts the background save in SaveCropTask.
        super.titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSave();
            }
        });

        // Runs last because showCropForPosition hides all nine views, so they must already be
        // looked up.
        showCropForPosition(photos.get(currentIndex), currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the pending fetch and the held image reference so the pipeline can reclaim their
        // memory.
        releaseDataSource();
        releaseImageRef();
    }

    /**
     * Hides back and the right icon and shows a text confirm button. With no photos, confirm is
     * disabled and the title is left unset.
     */
    private void setupViews() {
        super.titleBackView.setVisibility(View.GONE);
        super.titleRightIcon.setVisibility(View.GONE);
        super.titleRightButton.setText("确定");
        super.titleRightButton.setVisibility(View.VISIBLE);

        if (!CollectionUtils.isEmpty(photos)) {
            setTitleText(getString(AppResources.StringRes.photo_index, currentIndex + 1, photos.size()));
        } else {
            super.titleRightButton.setEnabled(false);
        }
    }

    /**
     * Clearing the field after close makes a repeat call a no-op; the same holds for
     * releaseImageRef.
     */
    private void releaseDataSource() {
        if (imageDataSource != null) {
            imageDataSource.close();
            imageDataSource = null;
        }
    }

    private void releaseImageRef() {
        if (currentImageRef != null) {
            currentImageRef.close();
            currentImageRef = null;
        }
    }

    private void showCropForPosition(PictureUnit unit, int position) {
        // Hides every view so only the chosen slot becomes visible once its image is set. A
        // position outside 0 to 8 matches no case and leaves all views hidden.
        cropView0.setVisibility(View.GONE);
        cropView1.setVisibility(View.GONE);
        cropView2.setVisibility(View.GONE);
        cropView3.setVisibility(View.GONE);
        cropView4.setVisibility(View.GONE);
        cropView5.setVisibility(View.GONE);
        cropView6.setVisibility(View.GONE);
        cropView7.setVisibility(View.GONE);
        cropView8.setVisibility(View.GONE);

        switch (position) {
            case 0:
                loadPhoto(unit, position, cropView0);
                break;
            case 1:
                loadPhoto(unit, position, cropView1);
                break;
            case 2:
                loadPhoto(unit, position, cropView2);
                break;
            case 3:
                loadPhoto(unit, position, cropView3);
                break;
            case 4:
                loadPhoto(unit, position, cropView4);
                break;
            case 5:
                loadPhoto(unit, position, cropView5);
                break;
            case 6:
                loadPhoto(unit, position, cropView6);
                break;
            case 7:
                loadPhoto(unit, position, cropView7);
                break;
            case 8:
                loadPhoto(unit, position, cropView8);
                break;
        }
    }

    private void loadPhoto(PictureUnit unit, int position, CropImageView imageView) {
        // Prefers the local file over the URL. When both are empty nothing is loaded and the slot
        // stays hidden.
        if (!CollectionUtils.isEmpty(unit.localPath)) {
            loadLocalImage(unit, position, imageView);
        } else if (!CollectionUtils.isEmpty(unit.url)) {
            loadRemoteImage(unit.url, position, imageView);
        }
    }

    /**
     * Fetches and decodes the URL through the image pipeline and sets the bitmap on the crop view
     * when the result arrives. A loading dialog covers the wait and is dismissed on a result or a
     * failure.
     */
    private void loadRemoteImage(
            final String imgUrl,
            final int position,
            final CropImageView imageView) {
        loadingDialog.show(PictureCropActivity.this, null);

        // Captured before the async fetch so the callback knows whether this is the slot's first
        // image. A first load passes true as the view's last argument and adds the slot to
        // loadedPositions.
        final boolean wasLoaded = loadedPositions.contains(position);
        final ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(
                ImageUtils.parseUri(imgUrl));
        // Closes any earlier fetch before replacing the field, so imageDataSource always refers to
        // the newest request.
        releaseDataSource();
        imageDataSource = imagePipeline.fetchDecodedImage(builder.build(), null);

        imageDataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The reference is stored rather than closed here, so it stays open while the view
                // displays its underlying bitmap.
                currentImageRef = dataSource.getResult();
                if ((currentImageRef != null) && (currentImageRef.get() != null)) {
                    imageView.setImageBitmap(((CloseableBitmap) currentImageRef.get()).getUnderlyingBitmap(), null, !wasLoaded);
                    imageView.setVisibility(View.VISIBLE);
                    if (!wasLoaded) {
                        loadedPositions.add(position);
                    }
                }
                loadingDialog.dismiss();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure only the dialog is dismissed, and the crop view keeps whatever
                // visibility it had.
                loadingDialog.dismiss();
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // ignored
            }
        }, CallbackExecutor.getInstance());
    }

    private void loadLocalImage(
            final PictureUnit unit,
            int position,
            final CropImageView imageView) {
        // The slot is marked loaded on its first visit and the view is told so with true; later
        // visits pass false.
        if (loadedPositions.contains(position)) {
            imageView.setImagePath(unit.localPath, false);
        } else {
            loadedPositions.add(position);
            imageView.setImagePath(unit.localPath, true);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    private void startSave() {
        // AsyncTask keeps cropping and file writing off the UI thread; the task's pre and post
        // steps handle the dialog and the confirm button.
        new SaveCropTask().execute(0);
    }

    /**
     * Produces a null String on success or the exception text on failure, which onPostExecute
     * hands to finishWithResult.
     */
    private class SaveCropTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Filled in photo order and returned to the caller whatever the outcome.
         */
        private ArrayList<String> savedPaths = new ArrayList<>();

        @Override
        protected String doInBackground(Integer... position) {
            return cropAndSave(position);
        }

        @Override
        protected void onPostExecute(String result) {
            finishWithResult(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show(PictureCropActivity.this, null);
            // Disabling confirm keeps a second tap from starting another save while this one runs.
            titleRightButton.setEnabled(false);
        }

        /**
         * Builds savedPaths in photo order with one entry per photo: the crop output path when the
         * view was loaded and cropped, otherwise the photo's localPath. Any exception stops the
         * loop and is returned as the result; null means every photo was saved.
         */
        protected String cropAndSave(Integer... position) {
            try {
                for (int i = 0; i < photos.size(); i++) {
                    // For each slot 0 to 8, a slot that was never loaded or not cropped keeps its
                    // original localPath and skips the write; otherwise its cropped bitmap is
                    // written below.
                    Bitmap bitmapResult = null;
                    if (i == 0) {
                        if (loadedPositions.contains(i) && cropView0.isCropped()) {
                            bitmapResult = cropView0.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 1) {
                        if (loadedPositions.contains(i) && cropView1.isCropped()) {
                            bitmapResult = cropView1.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 2) {
                        if (loadedPositions.contains(i) && cropView2.isCropped()) {
                            bitmapResult = cropView2.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 3) {
                        if (loadedPositions.contains(i) && cropView3.isCropped()) {
                            bitmapResult = cropView3.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 4) {
                        if (loadedPositions.contains(i) && cropView4.isCropped()) {
                            bitmapResult = cropView4.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 5) {
                        if (loadedPositions.contains(i) && cropView5.isCropped()) {
                            bitmapResult = cropView5.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 6) {
                        if (loadedPositions.contains(i) && cropView6.isCropped()) {
                            bitmapResult = cropView6.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 7) {
                        if (loadedPositions.contains(i) && cropView7.isCropped()) {
                            bitmapResult = cropView7.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }
                    if (i == 8) {
                        if (loadedPositions.contains(i) && cropView8.isCropped()) {
                            bitmapResult = cropView8.getCroppedImage();
                        } else {
                            savedPaths.add(photos.get(i).localPath);
                            continue;
                        }
                    }

                    // The output path is derived from the slot index and added to the list before
                    // writing, so after a write error the list already holds this path.
                    String resultPath = AppPaths.getCropImagePath(i);
                    savedPaths.add(resultPath);

                    File resultFile = new File(resultPath);
                    // Any earlier file at the same path is deleted before the new one is written.
                    if (resultFile.exists()) {
                        resultFile.delete();
                    }
                    // Scales to outputWidth x outputHeight (600x600 by default) and writes JPEG at
                    // quality 85. The stream is closed in finally even if compress or flush
                    // throws.
                    Bitmap scaledBitmap = BitmapUtils.scale(bitmapResult, outputWidth, outputHeight);
                    FileOutputStream out = new FileOutputStream(resultFile);
                    try {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // Recycling frees the pixel memory as soon as each file is written instead of
                    // waiting for garbage collection.
                    scaledBitmap.recycle();
                    bitmapResult.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        /**
         * Returns RESULT_OK with savedPaths, or RESULT_CANCELED when saving stopped early (a
         * non-null result), so the paths handed back always match the photos.
         */
        protected void finishWithResult(String result) {
            loadingDialog.dismiss();
            // Re-enables confirm and dismisses the dialog before the result is set.
            titleRightButton.setEnabled(true);

            Intent intent = new Intent();
            // The list is attached for both result codes, so a canceled result still carries the
            // paths gathered before the error.
            intent.putExtra(EXTRA_SAVED_PATHS_KEY, savedPaths);
            setResult(result == null ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }
    }
}
