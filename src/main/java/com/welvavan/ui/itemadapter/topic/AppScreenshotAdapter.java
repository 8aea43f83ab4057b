/*
 * A screenshot editor adapter. setData measures each file's pixel size, then checkLegality fixes
 * the orientation from the first on-device picture of a known size. It flags the rest, tells the
 * listener and redraws. A trailing add cell opens the picker while fewer than maxCount are held. A
 * close tap removes the picture and reruns the check.
 */
package com.welvavan.ui.itemadapter.topic;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.simple.colorful.d;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.module.picture.PictureUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an app share, with a last cell that adds more (request 537). All must have one
 * orientation: 800x450 (0) or 450x800 (1), set by the first; the others are marked illegal.
 */
public class AppScreenshotAdapter extends BaseAdapter {
    public interface OnIllegalityListener {
        /**
         * Called after every check with the current flag, even when it is unchanged.
         */
        void onIllegalityChanged(boolean illegal);
    }

    private final Activity activity;
    private final List<PictureUnit> data = new ArrayList<>();
    /**
     * With the default of 1, the add cell disappears as soon as one picture is held.
     */
    private int maxCount = 1;
    /** 0 landscape, 1 portrait, 2 not yet known. */
    private int orientation = 2;
    private boolean illegal;
    private OnIllegalityListener illegalityListener;

    public AppScreenshotAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnIllegalityListener(OnIllegalityListener listener) {
        illegalityListener = listener;
    }

    public void setData(List<PictureUnit> pictures) {
        data.clear();
        if (pictures != null) {
            data.addAll(pictures);
        }
        for (PictureUnit unit : data) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the bounds, so no pixels are decoded just to get the size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(unit.localPath, options);
            unit.width = options.outWidth;
            unit.height = options.outHeight;
        }
        checkLegality();
    }

    /** The screenshots on the device: those that are sent. */
    public List<PictureUnit> getItems() {
        List<PictureUnit> local = new ArrayList<>();
        for (PictureUnit unit : data) {
            // Only units whose file exists count. Url-only or deleted ones are left out of both
            // the check and the result.
            if (FileUtils.exists(unit.localPath)) {
                local.add(unit);
            }
        }
        return local;
    }

    public List<PictureUnit> getAllItems() {
        return new ArrayList<>(data);
    }

    public boolean hasIllegalSize() {
        return illegal;
    }

    /** 0 landscape, 1 portrait (also while not known). */
    public int getOrientation() {
        // Unknown orientation is reported as portrait.
        return orientation == 2 ? 1 : orientation;
    }

    private void checkLegality() {
        // Reset on each check, so removing the first picture can change the orientation.
        orientation = 2;
        boolean found = false;
        for (PictureUnit unit : getItems()) {
            // For example, 800x450 gives 0, 450x800 gives 1, and 1080x1920 gives 2, which is never
            // legal.
            int shape = unit.width == 800 && unit.height == 450 ? 0 : unit.width == 450 && unit.height == 800 ? 1 : 2;
            // Only the first known shape fixes the orientation. Unknown shapes before it do not.
            if (orientation == 2 && shape != 2) {
                orientation = shape;
            }
            // For example, [450x800, 800x450] sets portrait, so the second picture is marked
            // illegal.
            unit.pictureLegality = shape != 2 && shape == orientation;
            // One illegal on-device picture sets the adapter-wide flag.
            found |= !unit.pictureLegality;
        }
        illegal = found;
        if (illegalityListener != null) {
            illegalityListener.onIllegalityChanged(illegal);
        }
        notifyDataSetChanged();
    }

    private boolean hasAddCell() {
        // The add cell shows while fewer than maxCount pictures are held.
        return data.size() < maxCount;
    }

    @Override
    public int getCount() {
        return data.size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The add cell's position returns null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are always inflated fresh, with convertView ignored, so no state leaks from reuse.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_publish_topic_app_screenshot, parent, false);
        PaintView picture = (PaintView) view.findViewById(R.id.pv_screenshot);
        ImageView errorTip = (ImageView) view.findViewById(R.id.iv_error_tip);
        ImageView close = (ImageView) view.findViewById(R.id.iv_screenshot_close);
        // The first cell has no leading gap.
        view.findViewById(R.id.empty_interval).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The position just past the data is the add cell.
        if (position == data.size()) {
            picture.setImageDrawable(d.w(activity, R.attr.publish_topic_add_picture));
            errorTip.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current pictures go to the picker with the limit, so it can show and cap
                    // the selection.
                    AppHelper.openPhotoPicker(activity, 537, maxCount, data, 1);
                }
            });
            return view;
        }
        PictureUnit unit = data.get(position);
        errorTip.setVisibility(unit.pictureLegality ? View.GONE : View.VISIBLE);
        picture.placeHolder(R.drawable.place_holder_normal)
                .setUri(ImageUriUtils.toUri(unit.localPath != null ? unit.localPath : unit.url)).load();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the bound position. checkLegality's redraw rebinds every row, so
                // later positions stay correct.
                data.remove(position);
                checkLegality();
            }
        });
        return view;
    }
}
