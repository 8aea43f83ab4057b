/*
 * Shows one photo passed in as a fragment argument. If the photo's local file exists, it is loaded
 * into a PaintView with a placeholder; otherwise the ViewSwitcher flips to its second child.
 * newInstance stores the photo in the argument bundle and onCreate reads it back, so the photo
 * survives when the system re-creates the fragment.
 */
package com.welvavan.ui.picture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.module.picture.PictureUnit;

import java.io.File;

public class PictureCropFragment extends Fragment {

    private static final String ARG_PHOTO_KEY = "ARG_PHOTO";

    private PictureUnit photo;

    private ViewSwitcher switcher;
    private PaintView paintView;

    /**
     * Use this factory rather than the constructor, because onCreate only reads the photo from the
     * arguments set here.
     */
    public static PictureCropFragment newInstance(PictureUnit photo) {
        PictureCropFragment fragment = new PictureCropFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PHOTO_KEY, photo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            photo = getArguments().getParcelable(ARG_PHOTO_KEY);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.LayoutRes.fragment_picture_crop, container, false);

        switcher = (ViewSwitcher) view.findViewById(AppResources.IdRes.switcher);
        paintView = (PaintView) view.findViewById(AppResources.IdRes.image);

        // A null photo and a photo whose localPath names a missing file both end in the else
        // branch, which shows the switcher's second child instead of the image.
        if ((photo != null) && FileUtils.exists(photo.localPath)) {
            paintView.setUri(ImageUtils.fromFile(new File(photo.localPath)))
                    .placeHolder(AppResources.DrawableRes.place_holder_normal)
                    .load();

        } else {
            switcher.setDisplayedChild(1);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }
}
