/*
 * Feeds a picture-picking grid: an optional camera cell at position 0, followed by square cells
 * for the PictureUnit list, each with a check icon that toggles selection. When the camera cell is
 * shown, positions shift by one, and getCount, getItem, getView and toggleSelection all account
 * for the shift. Selection lives in the list passed to the constructor; toggleSelection edits it
 * in place, caps it at maxSelection and reports each change to the listener. setPictures and
 * addPicture also push the same pictures to PictureManager, and cells load no image until
 * setItemSize gives a positive size.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.PictureChooserFragment;
import com.simple.colorful.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;// 相机
    private static final int TYPE_ITEM = 1;// 图片

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Fixed at construction; it decides the extra first cell and the view type count.
     */
    private boolean showCamera = false;
    /**
     * Cell edge length; it stays 0 until setItemSize, and no image is loaded while it is 0.
     */
    private int itemSize;

    private List<PictureUnit> pictures = new ArrayList<>();
    private final int maxSelection;
    /**
     * The caller's list, changed directly by toggleSelection, so the caller sees selections
     * without a copy.
     */
    private final ArrayList<PictureUnit> currentSelection;
    private boolean showCheckIndicator;
    private PictureChooserFragment.OnSelectionListener listener;

    public PictureAdapter(Context context, boolean showCamera, int maxSelection,
            @NonNull ArrayList<PictureUnit> currentSelection) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        this.maxSelection = maxSelection;
        this.currentSelection = currentSelection;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types only with the camera cell, matching getItemViewType, so a camera view is never
        // recycled as a picture cell.
        return showCamera ? 2 : 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != pictures) {
            count = pictures.size();
        }
        if (showCamera) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // With the camera shown, grid position 3 maps to pictures index 2; position 0 would give
        // -1, which is why getView and toggleSelection skip it.
        int index = showCamera ? i - 1 : i;
        return pictures.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (showCamera && position == 0) {
            if (view == null) {
                // Inflated with the grid as parent but not attached, so the root gets params from
                // the parent; the AbsListView.LayoutParams casts below need that parent to be an
                // AbsListView.
                view = mInflater.inflate(AppResources.LayoutRes.item_grid_camera, viewGroup, false);
            }

            AbsListView.LayoutParams cameraLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            // Params are resized in place only when the height differs; the refresh from
            // setItemSize brings a new size to every visible cell.
            if (cameraLayoutParams.height != itemSize) {
                cameraLayoutParams.width = itemSize;
                cameraLayoutParams.height = itemSize;
            }

        } else {

            GridItemHolder imgViews;

            if (view == null) {
                view = mInflater.inflate(AppResources.LayoutRes.item_pic_grid, viewGroup, false);
                imgViews = new GridItemHolder();
                imgViews.image = (PaintView) view.findViewById(AppResources.IdRes.image);
                imgViews.checkImage = (ImageView) view.findViewById(AppResources.IdRes.check_image);
                view.setTag(imgViews);
            } else {
                imgViews = (GridItemHolder) view.getTag();
            }

            AbsListView.LayoutParams pictureLayoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (pictureLayoutParams.height != itemSize) {
                pictureLayoutParams.width = itemSize;
                pictureLayoutParams.height = itemSize;
            }

            PictureUnit item = (PictureUnit) getItem(position);
            File file = new File(item.localPath);
            // Loading waits for a known size because resize uses it; itemSize 240 requests a 240
            // by 240 image.
            if (itemSize > 0) {
                imgViews.image.placeHolder(d.isDayMode() ? AppResources.DrawableRes.place_holder_normal
                                                       : AppResources.DrawableRes.place_holder_night_normal)
                        .scaleType(ImageView.ScaleType.CENTER_CROP).resize(itemSize, itemSize)
                        .padding(AppResources.DimenRes.indicator_internal_padding).setUri(Uri.fromFile(file)).downsample()
                        .context(mContext).load();
            }

            if (showCheckIndicator) {

                // contains matches an equal PictureUnit, not only the same instance.
                if (currentSelection.contains(item)) {
                    imgViews.checkImage.setImageResource(AppResources.DrawableRes.icon_picture_choose_selected);
                } else {
                    imgViews.checkImage.setImageResource(AppResources.DrawableRes.icon_picture_choose_unselect);
                }

            } else {
                // The indicator is only set GONE here and is never made visible again in this
                // method; the click listener below is still attached.
                imgViews.checkImage.setVisibility(View.GONE);
            }

            // The listener captures this position, so a recycled cell toggles the picture it now
            // shows.
            imgViews.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(position);
                }
            });
        }

        return view;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    public void setPictures(List<PictureUnit> pictures, boolean refresh) {
        // The manager gets the same list and flag before the local list changes.
        PictureManager.getInstance().updatePictures(pictures, refresh);
        if (refresh) {
            this.pictures.clear();
        }
        this.pictures.addAll(pictures);
        notifyDataSetChanged();
    }

    /**
     * setShowCheckIndicator
     * 设置是否显示CheckIndicator
     *
     * @param showCheckIndicator showCheckIndicator
     */
    public void setShowCheckIndicator(boolean showCheckIndicator) {
        this.showCheckIndicator = showCheckIndicator;
    }

    public void setListener(PictureChooserFragment.OnSelectionListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int position) {
        // Taps on the camera cell change nothing.
        if (!showCamera || position != 0) {
            PictureUnit pictureUnit = (PictureUnit) getItem(position);
            // remove succeeds only if the picture was already selected, so this single call both
            // tests for selection and deselects.
            if (currentSelection.remove(pictureUnit)) {
                if (null != listener) {
                    listener.onPictureUnselected(pictureUnit);
                }
                notifyDataSetChanged();
            } else {
                // With maxSelection 9 and 9 already selected, the selection stays as it is, the
                // listener only hears the limit, and the grid is not refreshed.
                if (currentSelection.size() < maxSelection) {
                    currentSelection.add(pictureUnit);
                    if (null != listener) {
                        listener.onPictureSelected(pictureUnit);
                    }
                    notifyDataSetChanged();
                } else {
                    if (null != listener) {
                        listener.onSelectionLimitReached(maxSelection);
                    }
                }
            }
        }
    }

    public void addPicture(PictureUnit picture) {
        // The picture goes to the front of both manager lists and the local list, so it shows
        // first, right after the camera cell.
        PictureManager.getInstance().getAllPictures().add(0, picture);
        PictureManager.getInstance().getDisplayedPictures().add(0, picture);
        pictures.add(0, picture);
        notifyDataSetChanged();
    }

    static class GridItemHolder {
        public PaintView image;
        public ImageView checkImage;
    }
}
