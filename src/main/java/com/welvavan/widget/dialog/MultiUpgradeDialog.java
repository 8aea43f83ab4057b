/*
 * Lists app upgrades in a GridView shown inside a LoadingDialog, one row per UpgradeDbInfo, with a
 * cancel button and an optional title. The dialog owns the items list and hands that same list to
 * the nested adapter, so items added through setMenuItems are the ones the adapter reads. show
 * inflates a fresh layout on each call, styles it for day or night mode, attaches the adapter and
 * passes the view to the LoadingDialog. Each row's download button calls the listener with that
 * row's item, the whole list and this dialog.
 */
package com.welvavan.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要实现多选升级弹出框对话框快捷显示功能
 */
public class MultiUpgradeDialog {
    /**
     * Set anew by each show call and null until the first one.
     */
    protected GridView gridView;

    // "取消"按钮
    private TextView cancelButton;

    private TextView titleView;

    private View titleLine;

    /**
     * Created once in the constructor and reused by every show, dismiss and isShowing call.
     */
    private LoadingDialog dialog;

    private Context mContext;

    private MultiUpgradeDialogAdapter adapter = null;

    /**
     * Owned here and passed by reference to the adapter; the shown code only ever appends to it.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    /**
     * Decides in show whether the grid is attached or hidden; it is false only when the last list
     * given was null.
     */
    private boolean hasItems = true;

    private boolean nightMode;

    /**
     * Grid column count; the shorter constructor uses 1.
     */
    private int columnNum;

    /**
     * Holds no row state beyond the list. Every entry is cast to UpgradeDbInfo in getView, so the
     * list must hold only that type.
     */
    public static class MultiUpgradeDialogAdapter extends BaseAdapter {
        private List<Object> items;

        private Context context;

        private OnUpgradeActionListener listener;

        public MultiUpgradeDialogAdapter(MultiUpgradeDialog dialog, Context context,
            OnUpgradeActionListener listener) {
            this.dialog = dialog;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Stores the reference, not a copy, so later appends to the list are what getCount and
         * getItem see.
         */
        public void setItems(List<Object> list) {
            items = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers a dialog built without items before
            // setMenuItems runs.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The owning dialog, passed back to the listener with each action.
         */
        private MultiUpgradeDialog dialog;

        static class ViewHolder {
            public PaintView avatar;// 图标
            public TextView sizeText;// 大小
            public TextView versionText;
            public TextView progressSizeText;// 进度大小
            public TextView stateText;// 状态
            public StateProgressBar progressBar;// 进度条
            public Button downloadButton;// 下载
            public LinearLayout gameDescLayout;// 游戏描述
            public RelativeLayout progressLayout;// 进度布局
            public CheckedTextView upgradeInfoView;
            public ImageView arrowView;
            public LinearLayout optionsLayout;
            public RelativeLayout detailLayout;
            public RelativeLayout openLayout;
            public RelativeLayout ignoreLayout;
            public EmojiTextView nickText;
            public TextView crackDescText;
        }

        public interface OnUpgradeActionListener {
            /**
             * caller is the tag of the tapped button, which bindView sets to that row's
             * UpgradeDbInfo.
             */
            void onUpgradeAction(Object caller, List<Object> items, MultiUpgradeDialog dialog);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated with no parent and their views are looked up once; the holder
                // is then kept as the view's tag for reuse.
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.listitem_upgrade_task, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (PaintView) convertView.findViewById(AppResources.IdRes.avatar);
                viewHolder.nickText = (EmojiTextView) convertView.findViewById(AppResources.IdRes.nick);
                viewHolder.versionText = (TextView) convertView.findViewById(AppResources.IdRes.tv_version);
                viewHolder.sizeText = (TextView) convertView.findViewById(AppResources.IdRes.size);
                viewHolder.progressSizeText = (TextView) convertView.findViewById(AppResources.IdRes.DownlistItemProgSize);
                viewHolder.stateText = (TextView) convertView.findViewById(AppResources.IdRes.DownlistItemState);
                viewHolder.progressBar = (StateProgressBar) convertView.findViewById(AppResources.IdRes.DownlistItemProgress);
                viewHolder.downloadButton = (Button) convertView.findViewById(AppResources.IdRes.btn_download);
                viewHolder.gameDescLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_game_desc);
                viewHolder.progressLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rly_progress);
                viewHolder.upgradeInfoView = (CheckedTextView) convertView.findViewById(AppResources.IdRes.tv_upgrade_info);
                viewHolder.arrowView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_arrow);
                viewHolder.crackDescText = (TextView) convertView.findViewById(AppResources.IdRes.tv_crackdesc);
                viewHolder.optionsLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_upgrade_options);
                viewHolder.detailLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rly_upgrade_detail);
                viewHolder.openLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rly_upgrade_open);
                viewHolder.ignoreLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rly_upgrade_ignore);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 绑定数据
            UpgradeDbInfo data = (UpgradeDbInfo) getItem(position);
            // getItem returns Object, so the cast above throws if a non-UpgradeDbInfo entry was
            // added.
            bindView(viewHolder, data);
            return convertView;
        }

        /**
         * 绑定数据
         */
        public void bindView(ViewHolder holder, UpgradeDbInfo data) {
            // A null entry returns before any view is touched.
            if (data == null) {
                return;
            }
            AppHelper.loadImage(holder.avatar, data.applogo, ScreenUtils.dipToPx(context, 5));
            holder.nickText.setText(StringUtils.truncate(data.apptitle, 10));
            // Shows the version name read for the installed package, an arrow, and then the
            // offered version from the record.
            holder.versionText.setText(AndroidApkPackage.getVersionName(context, data.packname) + "->" + data.appversion);
            holder.versionText.setSelected(true);
            holder.sizeText.setText(data.appsize + " MB");
            // The button is reused across rows, so the item is stored in its tag on every bind and
            // read back in onClick rather than captured; each bind also replaces the old listener.
            holder.downloadButton.setTag(data);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the adapter's whole list, not just the tapped row, along with the
                        // owning dialog.
                        listener.onUpgradeAction(v.getTag(), items, dialog);
                    }
                }
            });
            // 隐藏3个控件
            holder.upgradeInfoView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.crackDescText.setVisibility(View.VISIBLE);

            // Whitespace-only descriptions count as empty and get the stock none text. Otherwise
            // the trimmed text is cut with a limit of 100, parsed as HTML and joined to the label,
            // where string concatenation keeps only its characters.
            if (data.appcrackdesc != null && data.appcrackdesc.trim().length() > 0) {
                holder.crackDescText.setText("版本说明：" + Html.fromHtml(StringUtils.truncate(data.appcrackdesc.trim(), 100)));
            } else {
                holder.crackDescText.setText("版本说明：" + context.getResources().getString(AppResources.StringRes.upgrade_desc_none));
            }
        }

    }

    /**
     * menuItems are copied into this dialog's own list, and null means no grid. columnNum sets the
     * grid column count.
     */
    public MultiUpgradeDialog(Context context, ArrayList<Object> menuItems,
                              MultiUpgradeDialogAdapter.OnUpgradeActionListener listener, boolean nightMode, int columnNum) {
        mContext = context;
        this.columnNum = columnNum;
        this.nightMode = nightMode;
        dialog = new LoadingDialog(mContext);
        adapter = new MultiUpgradeDialogAdapter(this, mContext, listener);
        // A null list leaves the adapter without a list, so getCount reports 0 until setMenuItems
        // supplies one.
        if (menuItems == null) {
            hasItems = false;
        } else {
            items.addAll(menuItems);
            // The adapter gets this dialog's own list, not menuItems, so later appends reach the
            // adapter.
            adapter.setItems(items);
        }
    }

    public MultiUpgradeDialog(Context context, MultiUpgradeDialogAdapter.OnUpgradeActionListener listener, boolean nightMode) {
        // No items and one column; setMenuItems must run before show for the grid to appear.
        this(context, null, listener, nightMode, 1);
    }

    /**
     * Appends rather than replaces, so calling it twice keeps both batches. A null argument hides
     * the grid on the next show but leaves earlier items in the list.
     */
    public void setMenuItems(List<Object> menuItems) {
        if (menuItems != null) {
            hasItems = true;
        } else {
            hasItems = false;
        }
        if (menuItems != null) {
            items.addAll(menuItems);
        }
        // Always rebinds the adapter to the same list, which also covers a dialog constructed with
        // null.
        adapter.setItems(items);
    }

    /**
     * Builds a new view on each call, so the view fields always refer to the latest layout.
     */
    public void show(final Object item, String title) {
        // 加载自定义布局
        View customView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_common_menu_dialog,
                null, false);
        gridView = (GridView) customView.findViewById(AppResources.IdRes.lvComPopDlgItemList);
        titleView = (TextView) customView.findViewById(AppResources.IdRes.tvComPopDlgResName);
        titleLine = customView.findViewById(AppResources.IdRes.tvComPopDlgResNameLine);
        cancelButton = (TextView) customView.findViewById(AppResources.IdRes.tvComPopDlgBtnCancel);
        // With no items, the grid is hidden instead of being given the adapter.
        if (!hasItems) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setNumColumns(columnNum);
            gridView.setAdapter(adapter);
        }
        // Night and day differ only in drawable and color resources; the grid background is
        // transparent in both.
        if (nightMode) {
            gridView.setBackgroundColor(mContext.getResources().getColor(AppResources.ColorRes.transparent));
            cancelButton.setBackgroundResource(AppResources.DrawableRes.bg_btn_common_menu_night);
            cancelButton.setTextColor(mContext.getResources().getColor(
                    AppResources.ColorRes.common_menu_dialog_unfocus_text_color_night));
            titleView.setBackgroundResource(AppResources.DrawableRes.bg_btn_common_menu_night);
            titleView.setTextColor(mContext.getResources().getColor(
                    AppResources.ColorRes.common_menu_dialog_focus_text_color_night));
            customView.findViewById(AppResources.IdRes.tvComPopDlgResNameLine).setBackgroundResource(
                    AppResources.ColorRes.common_menu_dialog_divide_line_color_night02);
            customView.findViewById(AppResources.IdRes.tvComPopDlgBtnCancelLine).setBackgroundResource(
                    AppResources.ColorRes.common_menu_dialog_divide_line_color_night02);
        } else {
            gridView.setBackgroundColor(mContext.getResources().getColor(AppResources.ColorRes.transparent));
            cancelButton.setBackgroundResource(AppResources.DrawableRes.bg_btn_common_menu_day);
            cancelButton.setTextColor(mContext.getResources().getColor(
                    AppResources.ColorRes.common_menu_dialog_unfocus_text_color_day));
            titleView.setBackgroundResource(AppResources.DrawableRes.bg_btn_common_menu_day);
            titleView.setTextColor(mContext.getResources()
                    .getColor(AppResources.ColorRes.common_menu_dialog_name_color));
            customView.findViewById(AppResources.IdRes.tvComPopDlgResNameLine).setBackgroundResource(
                    AppResources.ColorRes.common_menu_dialog_divide_line_color);
            customView.findViewById(AppResources.IdRes.tvComPopDlgBtnCancelLine).setBackgroundResource(
                    AppResources.ColorRes.common_menu_dialog_divide_line_color);
        }
        // A null title hides both the title text and the line under it; an empty string still
        // shows them.
        if (title == null) {
            titleView.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the LoadingDialog; the listener is not called.
                dialog.dismiss();
            }
        });
        // The LoadingDialog made in the constructor hosts the freshly inflated view.
        dialog.showCustomView(customView);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }
}
