/*
 * Feeds a list view with two kinds of rows: rows of up to three tappable head images, followed by
 * one row per recommended article. setData appends or replaces the held items, and then buildRows
 * regroups everything into listEntries and gives each row kind a view-type number, which
 * getItemViewType and getViewTypeCount read back. getView inflates a new row view or reuses a
 * recycled one, and binds it through a holder stored in the view's tag. A recycled view whose
 * holder does not fit the entry is thrown away first. A tap on a head image goes through a touch
 * listener that tints the image and then acts on the head's openType: it opens a game detail page,
 * a web page or a special page, or starts another package, which may first show a download or
 * update dialog.
 */
package com.welvavan.ui.area.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.Analytics;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.detail.GameRecommendInfo.GamePackInfo;
import com.welvavan.module.area.detail.GameRecommendInfo.GameRecommendHeadInfo;
import com.welvavan.module.area.detail.GameRecommendInfo.GameRecommendItemInfo;
import com.welvavan.ui.home.ReadRecords;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏推荐列表
 */
public class RecommendAdapter extends BaseAdapter {

    /**
     * Article items collected across setData calls. Each one becomes one CONTENT row placed after
     * all head rows.
     */
    private List<GameRecommendItemInfo> contentInfos = new ArrayList<>();

    /**
     * Head items collected across setData calls. buildRows regroups them into tripleHeadInfos.
     */
    private List<GameRecommendHeadInfo> headInfos = new ArrayList<>();

    /**
     * Rebuilt from headInfos on every buildRows call. bindHeadHolder checks identity against its
     * last element, so it must match the current headInfos whenever rows are bound.
     */
    private List<TripleHeadInfo> tripleHeadInfos = new ArrayList<>();

    /**
     * Flat row list read by getCount, getItem and getView. It holds all HEAD rows first, then all
     * CONTENT rows.
     */
    private List<ListEntry> listEntries = new ArrayList<>();

    /**
     * Numbers each row kind that is present in order of first appearance. With heads and articles,
     * HEAD is 0 and CONTENT is 1. With articles only, CONTENT is 0.
     */
    private Map<ItemType, Integer> viewTypeIndexes = new HashMap<>();

    /**
     * Side length in pixels of each square head image, computed once in the constructor.
     */
    private int headImageSize = 0;

    public static enum ItemType {
        HEAD,
        CONTENT;
    }

    /**
     * One list row. data is a TripleHeadInfo for HEAD rows and a GameRecommendItemInfo for CONTENT
     * rows, and getView casts it on that basis.
     */
    public static final class ListEntry {

        public Object data;
        public ItemType viewType;
    }

    /**
     * 一行有三张图片
     *
     */
    public final static class TripleHeadInfo {

        /**
         * Slots are filled left to right. On a short last row, headInfo2 and headInfo3 stay null,
         * and bindHeadHolder hides the matching images.
         */
        GameRecommendHeadInfo headInfo1;
        GameRecommendHeadInfo headInfo2;
        GameRecommendHeadInfo headInfo3;
    }

    /**
     * Gives head images a pressed look and fires the click itself. It returns true for every
     * event, so the image's own click handling never runs.
     */
    private OnTouchListener headTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Darkens the drawable with semi-transparent black drawn over its pixels while
                    // the finger is down.
                    view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // No break here: after the click runs, control falls into ACTION_CANCEL, so
                    // the tint is cleared on release as well as on cancel.
                    headClickListener.onClick(view);
                case MotionEvent.ACTION_CANCEL:
                    view.getDrawable().clearColorFilter();
                    view.invalidate();
                    break;
            }
            return true;
        }
    };

    /**
     * One instance is shared by all content rows. It reads the article from the tag that getView
     * puts on the row container.
     */
    private OnClickListener contentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            GameRecommendItemInfo info = (GameRecommendItemInfo) v.getTag();
            if (info != null) {
                AppHelper.openWebUrl(v.getContext(), info.articleUrl, info.title);
            }
        }
    };

    /**
     * One instance is shared by all head images. The GameRecommendHeadInfo tag set in
     * bindHeadHolder decides what opens.
     */
    private OnClickListener headClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            GameRecommendHeadInfo itemInfo = (GameRecommendHeadInfo) v.getTag();
            if (itemInfo == null) {
                return;
            }
            // Types 1 to 4 each open a game detail page, using openTarget parsed as an integer id
            // and passing the type number along. An openType outside 1 to 7 does nothing.
            switch (itemInfo.openType) {
                case 1:
                    Analytics.getInstance().logEvent("record_open", Integer.parseInt(itemInfo.openTarget));
                    AppHelper.openGameDetail(v.getContext(), Integer.parseInt(itemInfo.openTarget), itemInfo.name,
                        itemInfo.menuDesc, 1);
                    break;
                case 2:
                    Analytics.getInstance().logEvent("record_open", Integer.parseInt(itemInfo.openTarget));
                    AppHelper.openGameDetail(v.getContext(), Integer.parseInt(itemInfo.openTarget), itemInfo.name,
                        itemInfo.menuDesc, 2);
                    break;
                case 3:
                    Analytics.getInstance().logEvent("record_open", Integer.parseInt(itemInfo.openTarget));
                    AppHelper.openGameDetail(v.getContext(), Integer.parseInt(itemInfo.openTarget), itemInfo.name,
                        itemInfo.menuDesc, 3);
                    break;
                case 4:
                    Analytics.getInstance().logEvent("record_open", Integer.parseInt(itemInfo.openTarget));
                    AppHelper.openGameDetail(v.getContext(), Integer.parseInt(itemInfo.openTarget), itemInfo.name,
                        itemInfo.menuDesc, 4);
                    break;
                case 5:
                    // 外链
                    AppHelper.openWebUrl(v.getContext(), itemInfo.openUrl, itemInfo.name);
                    break;
                case 6:
                    // 跳转包
                    GamePackInfo packInfo = itemInfo.packInfo;
                    // A pack with no package name or version code makes the tap do nothing.
                    if (packInfo != null && packInfo.packageName != null && packInfo.versionCode != null) {
                        try {
                            boolean isInstalled = AndroidApkPackage.isInstalled(context, packInfo.packageName);
                            int installedVsn = AndroidApkPackage.getInstalledVersion(context, packInfo.packageName);
                            int versionCode = Integer.parseInt(packInfo.versionCode);
                            // Launches directly only when the installed version is at least the
                            // pack's version. For example, installed 3 with 5 required shows the
                            // update dialog with status 0, and a package that is not installed
                            // shows the download dialog with status -1.
                            if (isInstalled && installedVsn >= versionCode) {
                                launchPlugin(packInfo);
                            } else {
                                showPluginDialog(packInfo, isInstalled ? 0 : -1);
                            }
                        } catch (NumberFormatException e) {
                            // ignore
                        }

                    }
                    break;
                case 7:
                    // Type 7 opens a special page, using openTarget parsed as an integer id.
                    AppHelper.openSpecial(v.getContext(), Integer.parseInt(itemInfo.openTarget), itemInfo.name);
                    break;
            }
        }
    };

    private Context context;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public RecommendAdapter(Context context) {
        this.context = context;
        // Divides the screen width, minus four head paddings, among three images. For example, a
        // 1080 px screen with 24 px padding gives (1080 - 96) / 3 = 328 px per image.
        headImageSize = (ScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(
            AppResources.DimenRes.item_game_head_padding) * 4) / 3;

    }

    /**
     * 设置数据
     *
     * @param infos
     * @param headInfos
     * @param clearHistory 清除下历史数据
     */
    public void setData(List<GameRecommendItemInfo> infos, List<GameRecommendHeadInfo> headInfos, boolean clearHistory) {
        // When clearHistory is false, the new items are appended. Because buildRows regroups the
        // combined head list, a previously short last head row can be filled by newly appended
        // heads.
        if (clearHistory) {
            contentInfos.clear();
            this.headInfos.clear();
            tripleHeadInfos.clear();
            listEntries.clear();
        }
        contentInfos.addAll(infos);
        this.headInfos.addAll(headInfos);
        // Must run before notifyDataSetChanged, so the list sees the new row count and view types
        // when it asks for them.
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from all held items: splits headInfos into rows of three in
     * tripleHeadInfos. For example, 7 heads become rows of 3, 3 and 1. Then listEntries gets one
     * HEAD entry per row and one CONTENT entry per content item.
     */
    private void buildRows() {
        tripleHeadInfos.clear();
        listEntries.clear();
        int index = 0;
        while (index < headInfos.size()) {
            TripleHeadInfo info = new TripleHeadInfo();
            tripleHeadInfos.add(info);
            info.headInfo1 = headInfos.get(index);

            if (++index >= headInfos.size()) {
                break;
            }
            info.headInfo2 = headInfos.get(index);

            if (++index >= headInfos.size()) {
                break;
            }
            info.headInfo3 = headInfos.get(index);
            index++;
        }

        // Cleared on each rebuild so the numbering starts at 0 and covers only the kinds now
        // present.
        viewTypeIndexes.clear();
        for (int i = 0; i < tripleHeadInfos.size(); i++) {
            ListEntry lineData = new ListEntry();
            lineData.data = tripleHeadInfos.get(i);
            lineData.viewType = ItemType.HEAD;
            if (!viewTypeIndexes.containsKey(ItemType.HEAD)) {
                // The next number is the count of kinds already numbered, which keeps the numbers
                // contiguous.
                int typeIndex = viewTypeIndexes.keySet().size();
                viewTypeIndexes.put(ItemType.HEAD, typeIndex);
            }
            listEntries.add(lineData);
        }

        for (int i = 0; i < contentInfos.size(); i++) {
            ListEntry lineData = new ListEntry();
            lineData.data = contentInfos.get(i);
            lineData.viewType = ItemType.CONTENT;
            if (!viewTypeIndexes.containsKey(ItemType.CONTENT)) {
                int typeIndex = viewTypeIndexes.keySet().size();
                viewTypeIndexes.put(ItemType.CONTENT, typeIndex);
            }
            listEntries.add(lineData);
        }

    }

    @Override
    public int getCount() {
        return listEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListEntry data = getEntry(position);
        // Unboxes the number stored by buildRows. Every entry's kind was numbered when the entry
        // was added.
        return viewTypeIndexes.get(data.viewType);
    }

    /**
     * viewType 是按0,1,2...连续排列
     *
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Returns 1 for an empty list, because a list view needs at least one view type. Otherwise
        // it returns 1 or 2, depending on which kinds the current data contains.
        return listEntries.size() == 0 ? 1 : viewTypeIndexes.keySet().size();
    }

    public ListEntry getEntry(int index) {
        return listEntries.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change whenever rows are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListEntry data = getEntry(position);
        // These two checks drop a recycled view whose holder does not match this entry's kind,
        // covering both the HEAD and CONTENT mismatch. A fresh view is then inflated instead.
        if (view != null && view.getTag() instanceof HeadHolder
            && data.data instanceof GameRecommendItemInfo) {
            view = null;
        }
        if (view != null && view.getTag() instanceof ContentHolder
            && data.data instanceof TripleHeadInfo) {
            view = null;
        }
        if (view == null) {
            if (data.viewType == ItemType.HEAD) {
                view =
                        LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_game_recommend_head,
                                viewGroup, false);
                HeadHolder holder = new HeadHolder();
                holder.image1View = (PaintView) view.findViewById(AppResources.IdRes.image1);
                holder.image2View = (PaintView) view.findViewById(AppResources.IdRes.image2);
                holder.image3View = (PaintView) view.findViewById(AppResources.IdRes.image3);
                holder.dividerView = view.findViewById(AppResources.IdRes.divider);
                // Makes each image square by writing into the layout params that came from
                // inflation. This happens once per new head view.
                setHeadImageSize(holder.image1View, headImageSize);
                setHeadImageSize(holder.image2View, headImageSize);
                setHeadImageSize(holder.image3View, headImageSize);
                view.setTag(holder);
                TripleHeadInfo info = (TripleHeadInfo) data.data;
                bindHeadHolder(holder, info);
            } else if (data.viewType == ItemType.CONTENT) {
                view =
                        LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_game_recommend, viewGroup,
                                false);
                ContentHolder holder = new ContentHolder();
                holder.authorView = (TextView) view.findViewById(AppResources.IdRes.name);
                holder.timeView = (TextView) view.findViewById(AppResources.IdRes.time);
                holder.titleView = (TextView) view.findViewById(AppResources.IdRes.title);
                holder.imageView = (PaintView) view.findViewById(AppResources.IdRes.image);
                holder.containerView = view.findViewById(AppResources.IdRes.container);
                holder.playView = view.findViewById(AppResources.IdRes.play);
                view.setTag(holder);

                GameRecommendItemInfo info = (GameRecommendItemInfo) data.data;
                AppHelper.loadImage(holder.imageView, info.logo,
                    ScreenUtils.dipToPx(context, 5));
                holder.authorView.setText(context.getResources().getString(AppResources.StringRes.author)
                    + info.author);
                holder.titleView.setText(info.title);
                // Read articles get a different title color. The color is set in both branches
                // because a recycled view keeps the previous row's color.
                if (ReadRecords.getInstance().isRead(info.articleUrl)) {
                    holder.titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.art_readed_title));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
                }
                holder.timeView.setText(formatDate(info.createTime));
                // The play marker shows only when isVideo is nonzero.
                holder.playView.setVisibility(info.isVideo != 0 ? View.VISIBLE : View.GONE);
                // The article travels on the container's tag, so the one shared
                // contentClickListener can tell which article was tapped.
                holder.containerView.setTag(info);
                holder.containerView.setOnClickListener(contentClickListener);
            }
        } else {
            Object holder = view.getTag();
            // Rebinds a recycled view whose holder already matches the entry kind, thanks to the
            // checks above. The same fields are set as for a new view, so nothing from the
            // previous row remains.
            if (holder != null && holder instanceof HeadHolder) {
                TripleHeadInfo info = (TripleHeadInfo) data.data;
                bindHeadHolder((HeadHolder) holder, info);
            } else if (holder != null && holder instanceof ContentHolder) {
                GameRecommendItemInfo info = (GameRecommendItemInfo) data.data;
                AppHelper.loadImage(((ContentHolder) holder).imageView, info.logo,
                    ScreenUtils.dipToPx(context, 5));
                ((ContentHolder) holder).authorView.setText(context.getResources().getString(AppResources.StringRes.author)
                    + info.author);
                ((ContentHolder) holder).titleView.setText(info.title);
                if (ReadRecords.getInstance().isRead(info.articleUrl)) {
                    ((ContentHolder) holder).titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.art_readed_title));
                } else {
                    ((ContentHolder) holder).titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
                }
                ((ContentHolder) holder).timeView.setText(formatDate(info.createTime));
                ((ContentHolder) holder).playView.setVisibility(info.isVideo != 0 ? View.VISIBLE : View.GONE);
                ((ContentHolder) holder).containerView.setTag(info);
                ((ContentHolder) holder).containerView.setOnClickListener(contentClickListener);
            }
        }
        return view;
    }

    /**
     * Reads timeStr as milliseconds since the epoch and formats it as a year-month-day date in the
     * device's default time zone. A non-numeric or null string makes Long.parseLong throw
     * NumberFormatException, so the result is an empty string; for example, "abc" shows no date.
     */
    private String formatDate(String timeStr) {
        String timeDisplay = "";
        try {
            long dateLong = Long.parseLong(timeStr);
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(dateLong);
            timeDisplay = fm.format(date);
        } catch (NumberFormatException e) {

        }

        return timeDisplay;
    }

    /**
     * Changes the existing layout params in place, so the image must already have layout params
     * from its inflated layout.
     */
    private void setHeadImageSize(PaintView imageView, int size) {
        imageView.getLayoutParams().height = size;
        imageView.getLayoutParams().width = size;
    }

    /**
     * For each of the three slots, a present head loads its logo, becomes visible and carries its
     * info as the tag read by headClickListener. A missing head becomes INVISIBLE rather than
     * GONE, so it still takes up its space and the images stay in the same columns.
     */
    private void bindHeadHolder(HeadHolder holder, TripleHeadInfo info) {
        GameRecommendHeadInfo itemInfo = info.headInfo1;
        if (itemInfo != null) {
            AppHelper.loadImage(holder.image1View, itemInfo.logo,
                ScreenUtils.dipToPx(context, 12));
            holder.image1View.setVisibility(View.VISIBLE);
            holder.image1View.setTag(itemInfo);
            holder.image1View.setOnTouchListener(headTouchListener);
        } else {
            holder.image1View.setVisibility(View.INVISIBLE);
        }

        itemInfo = info.headInfo2;
        if (itemInfo != null) {
            AppHelper.loadImage(holder.image2View, itemInfo.logo,
                ScreenUtils.dipToPx(context, 12));
            holder.image2View.setVisibility(View.VISIBLE);
            holder.image2View.setTag(itemInfo);
            holder.image2View.setOnTouchListener(headTouchListener);
        } else {
            holder.image2View.setVisibility(View.INVISIBLE);
        }

        itemInfo = info.headInfo3;
        if (itemInfo != null) {
            AppHelper.loadImage(holder.image3View, itemInfo.logo,
                ScreenUtils.dipToPx(context, 12));
            holder.image3View.setVisibility(View.VISIBLE);
            holder.image3View.setTag(itemInfo);
            holder.image3View.setOnTouchListener(headTouchListener);
        } else {
            holder.image3View.setVisibility(View.INVISIBLE);
        }

        // Compares by identity, so only the final head row shows the divider. tripleHeadInfos
        // cannot be empty here, because this method is only reached for HEAD rows.
        if (info == tripleHeadInfos.get(tripleHeadInfos.size() - 1)) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    private static class HeadHolder {

        private PaintView image1View;
        private PaintView image2View;
        private PaintView image3View;
        private View dividerView;
    }

    private static class ContentHolder {

        private PaintView imageView;
        private TextView titleView;
        private TextView timeView;
        private TextView authorView;
        private View playView;
        private View containerView;
    }

    /**
     * A status below 0 means the package is absent, and 0 or above means an older version is
     * installed. The dialog ignores back presses and outside taps, so only its buttons close it.
     */
    private void showPluginDialog(final GamePackInfo packInfo, final int status) {

        final Dialog pluginDialog = new Dialog(context, com.simple.colorful.d.avY());
        pluginDialog.setCanceledOnTouchOutside(false);
        pluginDialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(AppResources.LayoutRes.include_dialog_two, null);
        TextView tv_msg = (TextView) v.findViewById(AppResources.IdRes.tv_msg);
        TextView tv_cancel = (TextView) v.findViewById(AppResources.IdRes.tv_cancel);
        TextView tv_confirm = (TextView) v.findViewById(AppResources.IdRes.tv_confirm);

        if (status < 0) {
            // 插件不存在
            tv_msg.setText("需要下载插件。点击【下载】开始下载。");
            tv_cancel.setText("取消");
            tv_confirm.setText("下载");
        } else {
            // 插件版本过低
            tv_msg.setText("目前有新的版本。点击【更新】进行下载，点击【继续使用】继续使用老版本。");
            tv_cancel.setText("继续使用");
            tv_confirm.setText("更新");
        }

        pluginDialog.setContentView(v);
        // The dialog is not shown when the activity is already finishing, because a window cannot
        // be added for a finishing activity.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                pluginDialog.show();
            }
        } else {
            pluginDialog.show();
        }

        // Cancel always dismisses. When an older version is installed, it then launches that
        // version anyway.
        v.findViewById(AppResources.IdRes.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pluginDialog.dismiss();
                if (status >= 0) {
                    // 已安装的
                    launchPlugin(packInfo);
                }
            }
        });

        v.findViewById(AppResources.IdRes.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pluginDialog.dismiss();
            }
        });
    }

    /**
     * Starts the component in packInfo.packageName whose class name is the package name followed
     * by a fixed suffix. flag is passed as the activityID extra, and the same flag is logged for
     * analytics and to the logger.
     */
    private void launchPlugin(GamePackInfo packInfo) {
        Analytics.getInstance().logEvent("record_launch", packInfo.flag);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packInfo.packageName, packInfo.packageName + ".ui.MainActivity"
            + ".AppStart"));
        intent.putExtra("activityID", packInfo.flag);
        context.startActivity(intent);
        Logger.i("OpenSpecial", "activityID send(%d) ", packInfo.flag);
    }
}
