/*
 * Builds a grid whose cell 0 opens the camera and whose other cells are the device's pictures, all
 * sharing the host's selection list and limit. A tap on a picture opens PicturePreviewActivity at
 * that picture and passes the same list through a static field. A photo just taken is added to the
 * grid and picked. Results come back in onActivityResult, where a cancel only redraws the grid and
 * a confirmed preview finishes the host with the selection.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.bbs.AppResources;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.picture.PictureAdapter;

import java.io.File;

/**
 * The device's pictures in a grid behind a camera cell. Its host activity keeps the selection and hears of
 * each change; a tap on a picture opens it full screen, a tap on its check mark picks it.
 */
public class PictureChooserFragment extends BaseThemeFragment {
    public interface OnSelectionListener {
        void onPictureSelected(PictureUnit unit);

        void onPictureUnselected(PictureUnit unit);

        void onSelectionLimitReached(int max);
    }

    /**
     * Request codes that tell camera results apart from preview results in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;

    private PictureAdapter adapter;
    /**
     * Kept between openCamera and its result, so the result can find the file the camera wrote to.
     */
    private File cameraFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_picture_chooser, container, false);
        // Because of this cast, the fragment works only inside PictureChooserActivity.
        final PictureChooserActivity host = (PictureChooserActivity) getActivity();
        ((TextView) view.findViewById(AppResources.IdRes.text_spinner)).setText(R.string.all_pictures);
        ((ViewAnimator) view.findViewById(AppResources.IdRes.animator)).setDisplayedChild(1);
        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });

        adapter = new PictureAdapter(host, true, host.maxCount, host.selection);
        // The host hears of each pick, each unpick and each time the limit is hit through
        // OnSelectionListener.
        adapter.setListener(host);
        adapter.setShowCheckIndicator(true);
        int width = ScreenUtils.getScreenWidth(host);
        // Each column is at least 108 dp wide. A 1080 px screen at density 3 gives 1080 / 324 = 3
        // columns of 360 px, and a screen narrower than one column still gets 1.
        int columns = Math.max(1, width / ScreenUtils.dipToPx(host, 108));
        adapter.setItemSize(width / columns);
        adapter.setPictures(PictureManager.getInstance().loadPictures(host), true);

        GridView grid = (GridView) view.findViewById(AppResources.IdRes.grid);
        grid.setNumColumns(columns);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                if (position == 0) {
                    openCamera();
                } else {
                    // The preview gets the very same list, so picks made there show in the grid
                    // and in the host.
                    PicturePreviewActivity.pendingSelectedList = host.selection;
                    Intent intent = new Intent(host, PicturePreviewActivity.class);
                    // Minus one, because cell 0 is the camera.
                    intent.putExtra(PicturePreviewActivity.EXTRA_POSITION_KEY, position - 1);
                    intent.putExtra(PicturePreviewActivity.EXTRA_MAX_SELECT_NUM_KEY, host.maxCount);
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        });
        return view;
    }

    private void openCamera() {
        // Photos go into a camera folder in the app's external files directory; mkdirs does
        // nothing when the folder already exists.
        File dir = new File(getActivity().getExternalFilesDir(null), "camera");
        dir.mkdirs();
        // The time in the name keeps each shot's file distinct.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid is redrawn even when nothing is returned, since the preview may have changed
        // the shared selection.
        if (resultCode != Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            return;
        }
        // The file is checked because an OK result alone does not prove that the camera wrote it.
        if (requestCode == REQUEST_CAMERA && cameraFile.exists()) {
            PictureUnit shot = new PictureUnit();
            shot.id = 0;
            shot.localPath = cameraFile.getAbsolutePath();
            adapter.addPicture(shot);
            // Toggles the cell at position 1, the first one after the camera cell.
            adapter.toggleSelection(1);
        } else if (requestCode == REQUEST_PREVIEW) {
            ((PictureChooserActivity) getActivity()).finishWithSelection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the check marks from the shared list each time the screen comes back.
        adapter.notifyDataSetChanged();
    }
}
