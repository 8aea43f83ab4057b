/*
 * A grid adapter for the space backgrounds. refresh flattens optional album and camera markers
 * plus the presets into one cell list. That list is shown three cells per row, and cells past its
 * end are hidden. A preset tap registers a one-shot handler for module event 626, then asks
 * ProfileManager to set the style. A success reply moves the in-use mark through setBackgroundId.
 */
package com.welvavan.ui.itemadapter.profile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.b;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceStyle;
import com.welvavan.utils.CameraLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The space's preset backgrounds three a row, after the album and camera cells when shown. A preset's tap
 * makes it the background on the server and marks it; the album and the camera start the own-picture way.
 */
public class SpaceRecommendAdapter extends BaseAdapter implements b {
    private static final int[] CELLS = {R.id.cell_0, R.id.cell_1, R.id.cell_2};
    /**
     * Marker cells, told apart from SpaceStyle entries by identity in bindCell.
     */
    private static final Object ALBUM = new Object();
    private static final Object CAMERA = new Object();

    private final Context context;
    private final List<Object> cells = new ArrayList<>();
    private final List<SpaceStyle> styles = new ArrayList<>();
    /**
     * Ids of presets used before. They label a cell only when it is not the current background.
     */
    private final List<Integer> obtainedIds = new ArrayList<>();
    private boolean showAlbum;
    private boolean showCamera;
    private int backgroundId;
    private int imageHeight;

    public SpaceRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
        // The cell list depends on these flags, so it is rebuilt, not just redrawn.
        refresh();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        refresh();
    }

    /** The preset that is the background now. */
    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
        notifyDataSetChanged();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        notifyDataSetChanged();
    }

    /** The presets, and those the user has had as background before. */
    public void setSpaceList(List<SpaceStyle> list, List<Integer> obtained) {
        styles.clear();
        // list must not be null. The presets are replaced, never appended.
        styles.addAll(list);
        obtainedIds.clear();
        if (obtained != null) {
            obtainedIds.addAll(obtained);
        }
        refresh();
    }

    private void refresh() {
        // Order is album, camera, then presets. The markers therefore always fill the first cells
        // of the first row.
        cells.clear();
        if (showAlbum) {
            cells.add(ALBUM);
        }
        if (showCamera) {
            cells.add(CAMERA);
        }
        cells.addAll(styles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows by ceiling division. For example, album, camera and 5 presets give 7 cells, and (7
        // + 2) / 3 = 3 rows, the last holding one cell.
        return (cells.size() + CELLS.length - 1) / CELLS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the first cell of the row, not the whole row.
        return cells.get(position * CELLS.length);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_theme_row, parent, false);
        for (int i = 0; i < CELLS.length; i++) {
            int index = position * CELLS.length + i;
            // Index past the end passes null. For example, with 7 cells, row 2 binds cell 6 and
            // hides the other two, so the row keeps three columns.
            bindCell(row.findViewById(CELLS[i]), index < cells.size() ? cells.get(index) : null);
        }
        return row;
    }

    private void bindCell(View cell, final Object item) {
        cell.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
        if (item == null) {
            return;
        }
        PaintView image = (PaintView) cell.findViewById(R.id.theme_image);
        if (imageHeight > 0) {
            // Only a positive height overrides the layout's. The override persists on recycled
            // cells.
            image.getLayoutParams().height = imageHeight;
        }
        int placeHolder = d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal;
        TextView title = (TextView) cell.findViewById(R.id.theme_title);
        title.setTextColor(d.getColor(context, android.R.attr.textColorPrimary));
        TextView state = (TextView) cell.findViewById(R.id.theme_state);
        state.setTextColor(d.getColor(context, R.attr.textColorSpaceStyleDetail));
        // Cleared first because a recycled cell may still show a previous preset's state.
        state.setText(null);
        if (item == ALBUM || item == CAMERA) {
            image.setImageResource(placeHolder);
            title.setText(item == ALBUM ? R.string.space_album : R.string.space_take_photo);
        } else {
            SpaceStyle style = (SpaceStyle) item;
            image.setUri(Uri.parse(style.imgurl)).placeHolder(placeHolder).load();
            title.setText(style.title);
            // The current background wins over "used before" when both apply.
            if (style.id == backgroundId) {
                state.setText(R.string.space_style_used);
            } else if (obtainedIds.contains(style.id)) {
                state.setText(R.string.space_style_used_before);
            }
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == ALBUM) {
                    // context must be an Activity here and for the camera, or the cast throws.
                    AppHelper.openPhotoPicker((Activity) context, 540, 1, null, 0);
                } else if (item == CAMERA) {
                    CameraLauncher.takePhoto((Activity) context);
                } else {
                    useStyle(((SpaceStyle) item).id);
                }
            }
        });
    }

    private void useStyle(final int styleId) {
        EventNotifyCenter.add(ModuleEvents.class, new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 626)
            public void onSpaceStyleSet(boolean succ, SimpleBaseInfo info, int id) {
                // Replies for other styles are skipped. Each tapped style's handler waits for its
                // own id and stays registered until that reply arrives.
                if (id != styleId) {
                    return;
                }
                // Unregisters before acting, so the handler runs only once.
                EventNotifyCenter.remove(this);
                if (succ) {
                    setBackgroundId(id);
                    AppHelper.showToast(context, context.getString(R.string.space_style_set));
                } else {
                    // Prefers the server's message. A missing info or message falls back to the
                    // network string.
                    AppHelper.showToast(context, info != null && info.msg != null ? info.msg
                            : context.getString(R.string.str_network_not_capable));
                }
            }
        });
        // Sent only after the handler is registered, so the reply cannot arrive unheard.
        ProfileManager.getInstance().setSpaceStyle(styleId);
    }

    @Override
    public void applyColorful(k setter) {
    }
}
