/*
 * Shows a list of parallel apps as a grid, four to a row. getCount reports rows, not apps, and
 * bindRow maps row r to list indices 4r through 4r+3, hiding cells past the end. Tapping a cell
 * either prompts to install the plugin APK or launches the app through PluginLoadingActivity or
 * ParallelGameLauncherActivity. A long press opens an option menu for shortcut creation, plain
 * install, clearing data or uninstall. apkList is the adapter's own list: setData refills it and
 * uninstall shrinks it, each followed by notifyDataSetChanged. One LoadingDialog is reused for
 * every option menu.
 */
package com.welvavan.ui.parallel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.parallel.ParallelAppInfo;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.ParallelUtils;
import com.welvavan.widget.dialog.standard.MultiChoiceDialog;
import com.shareapp.ishare.ShareResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParallelApkListAdapter extends BaseAdapter {

    private static final String TAG = "ParallelApkListAdapter";
    private Context mContext;
    /**
     * Owned by the adapter. setData copies elements into it instead of keeping the caller's list,
     * and uninstall removes entries from it directly.
     */
    private List<ParallelAppInfo> apkList = new ArrayList<ParallelAppInfo>();
    private LayoutInflater mInflater;
    private LoadingDialog optionDialog;

    public ParallelApkListAdapter(Context context, List<ParallelAppInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Created once and shared by every long-press menu. Each menu call only swaps in a new
        // custom view.
        optionDialog = new LoadingDialog(context);
        setData(data);
    }

    /**
     * A null argument is ignored and leaves the current contents shown. An empty list clears the
     * grid.
     */
    public void setData(List<ParallelAppInfo> data) {
        if (data != null) {
            apkList.clear();
            apkList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Integer ceiling of size / 4. For example, 9 apps give 12 / 4 = 3 rows, 8 apps give 11 /
        // 4 = 2 rows, and 0 apps give 0 rows.
        return apkList == null ? 0 : (apkList.size() + 3) / 4;
    }

    @Override
    public Object getItem(int position) {
        return apkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Standard view-holder reuse. The row and its four cells are inflated and looked up once,
        // and the holders ride on the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(ShareResources.LayoutRes.item_apk_expandlist, null);

            RowHolder rowHolder = new RowHolder();
            rowHolder.rowLayout = (LinearLayout) convertView.findViewById(ShareResources.IdRes.layout);

            rowHolder.item0Holder = new ItemHolder();
            rowHolder.item0Layout = (LinearLayout) convertView.findViewById(ShareResources.IdRes.layout_1);
            bindItemViews(rowHolder.item0Layout, rowHolder.item0Holder);

            rowHolder.item1Holder = new ItemHolder();
            rowHolder.item1Layout = (LinearLayout) convertView.findViewById(ShareResources.IdRes.layout_2);
            bindItemViews(rowHolder.item1Layout, rowHolder.item1Holder);

            rowHolder.item2Holder = new ItemHolder();
            rowHolder.item2Layout = (LinearLayout) convertView.findViewById(ShareResources.IdRes.layout_3);
            bindItemViews(rowHolder.item2Layout, rowHolder.item2Holder);

            rowHolder.item3Holder = new ItemHolder();
            rowHolder.item3Layout = (LinearLayout) convertView.findViewById(ShareResources.IdRes.layout_4);
            bindItemViews(rowHolder.item3Layout, rowHolder.item3Holder);
            convertView.setTag(rowHolder);
        }

        // A recycled row still carries the previous row's content and listeners, so bindRow must
        // rebind every cell on each call.
        final RowHolder rowHolder = (RowHolder) convertView.getTag();
        bindRow(rowHolder, position);
        return convertView;
    }


    /**
     * Cell k of row r shows index 4r + k when that index is below count. With 9 apps, row 2 shows
     * index 8 in cell 0 and hides cells 1 to 3. Hidden cells use INVISIBLE rather than GONE, so
     * they keep their space and the visible cells stay in their columns. Hidden cells also get a
     * no-op click listener, replacing any launch listener left from a recycled row.
     */
    private void bindRow(final RowHolder rowHolder, final int linePosition) {
        if (apkList != null) {
            int count = apkList.size();
            rowHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            // The same pattern repeats below for offsets +1, +2 and +3.
            if (linePosition * 4 < count) {
                rowHolder.item0Layout.setVisibility(View.VISIBLE);
                bindApkItem(rowHolder.item0Holder, apkList.get(linePosition * 4));
                bindItemClick(rowHolder.item0Holder, apkList.get(linePosition * 4),
                        rowHolder.item0Layout);
                bindItemLongClick(rowHolder.item0Holder, apkList.get(linePosition * 4),
                        rowHolder.item0Layout);
            } else {
                rowHolder.item0Layout.setVisibility(View.INVISIBLE);
                rowHolder.item0Layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if (linePosition * 4 + 1 < count) {
                rowHolder.item1Layout.setVisibility(View.VISIBLE);
                bindApkItem(rowHolder.item1Holder, apkList.get(linePosition * 4 + 1));
                bindItemClick(rowHolder.item1Holder, apkList.get(linePosition * 4 + 1),
                        rowHolder.item1Layout);
                bindItemLongClick(rowHolder.item1Holder, apkList.get(linePosition * 4 + 1),
                        rowHolder.item1Layout);
            } else {
                rowHolder.item1Layout.setVisibility(View.INVISIBLE);
                rowHolder.item1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if (linePosition * 4 + 2 < count) {
                rowHolder.item2Layout.setVisibility(View.VISIBLE);
                bindApkItem(rowHolder.item2Holder, apkList.get(linePosition * 4 + 2));
                bindItemClick(rowHolder.item2Holder, apkList.get(linePosition * 4 + 2),
                        rowHolder.item2Layout);
                bindItemLongClick(rowHolder.item2Holder, apkList.get(linePosition * 4 + 2),
                        rowHolder.item2Layout);
            } else {
                rowHolder.item2Layout.setVisibility(View.INVISIBLE);
                rowHolder.item2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if (linePosition * 4 + 3 < count) {
                rowHolder.item3Layout.setVisibility(View.VISIBLE);
                bindApkItem(rowHolder.item3Holder, apkList.get(linePosition * 4 + 3));
                bindItemClick(rowHolder.item3Holder, apkList.get(linePosition * 4 + 3),
                        rowHolder.item3Layout);
                bindItemLongClick(rowHolder.item3Holder, apkList.get(linePosition * 4 + 3),
                        rowHolder.item3Layout);
            } else {
                rowHolder.item3Layout.setVisibility(View.INVISIBLE);
                rowHolder.item3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    private void bindItemViews(View view, ItemHolder holder) {
        holder.nameText = (TextView) view.findViewById(ShareResources.IdRes.apkname);
        holder.iconView = (PaintView) view.findViewById(ShareResources.IdRes.image);
        holder.selectCheckBox = (CheckBox) view.findViewById(ShareResources.IdRes.select_chechbox);
    }


    /**
     * The selection checkbox is always hidden here. Only the name and icon drawable are shown.
     */
    public void bindApkItem(ItemHolder holder, ParallelAppInfo apkMsg) {
        holder.selectCheckBox.setVisibility(View.GONE);
        holder.nameText.setText(apkMsg.name);
        holder.iconView.setImageDrawable(apkMsg.icon);
    }

    public void bindItemClick(ItemHolder holder, final ParallelAppInfo apkMsg, LinearLayout layout) {
        // The package name is stored as the cell's tag. bindItemLongClick sets the same tag again.
        layout.setTag(apkMsg.packageName);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plugin prompt appears only when the plugin is required and its package is
                // not installed. When needPlugin() is false, the app launches directly.
                if (!AndroidApkPackage
                        .isInstalled(mContext, ParallelUtils.getPluginPackageName())
                        && ParallelUtils.needPlugin()) {
                    showInstallPluginDialog();
                } else {
                    // Apps that AppSettings marks as plugin games go through
                    // PluginLoadingActivity, and all others through ParallelGameLauncherActivity.
                    if (AppSettings.getInstance().isPluginGame(apkMsg.packageName)) {
                        PluginLoadingActivity.start(mContext, apkMsg.packageName, 0);
                    } else {
                        ParallelGameLauncherActivity.start(mContext, apkMsg.packageName, 0, false);
                    }
                }
            }
        });
    }

    /**
     * Shows a confirmation without a title, carrying the plugin icon. Confirming dismisses it and
     * starts installing the APK at ParallelUtils.getPluginApkPath(). Cancelling only dismisses it.
     */
    private void showInstallPluginDialog() {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage(mContext.getResources().getString(AppResources.StringRes.install_game_plugin_tip));
        dialog.showAdditionalIcon();
        dialog.setIconResource(ParallelUtils.getPluginIconRes());
        dialog.setLeftChoiceText("取消");
        dialog.setRightChoiceText("确定");
        dialog.setRightChoiceColor(com.simple.colorful.d.getColor(mContext, AppResources.ColorRes.textColorGreen));
        dialog.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                AndroidApkPackage.installApk(mContext,
                        ParallelUtils.getPluginApkPath());
            }
        });
        dialog.showDialog();
    }

    private void bindItemLongClick(ItemHolder holder, final ParallelAppInfo apkMsg,
            LinearLayout layout) {
        layout.setTag(apkMsg.packageName);
        // Returning true consumes the long press, so the click listener does not also launch the
        // app when the finger lifts.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptionMenu(apkMsg);
                return true;
            }
        });
    }

    private void showOptionMenu(final ParallelAppInfo apkMsg) {
        // A fresh menu view is inflated on every long press and shown in the shared optionDialog.
        // Each option starts its action first and then dismisses the menu. The confirm dialogs
        // opened by clear-data and uninstall are separate dialogs, so they stay up after the menu
        // closes.
        View optionMenu = mInflater.inflate(AppResources.LayoutRes.dialog_parallel_game, null);

        PaintView image = (PaintView) optionMenu.findViewById(AppResources.IdRes.image);
        image.setImageDrawable(apkMsg.icon);

        TextView name = (TextView) optionMenu.findViewById(AppResources.IdRes.apkname);
        name.setText(apkMsg.name);

        optionMenu.findViewById(AppResources.IdRes.ll_create_shortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShortcut(apkMsg);
                optionDialog.dismiss();
            }
        });

        optionMenu.findViewById(AppResources.IdRes.ll_common_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(apkMsg);
                optionDialog.dismiss();
            }
        });

        optionMenu.findViewById(AppResources.IdRes.ll_clear_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearData(apkMsg);
                optionDialog.dismiss();
            }
        });

        optionMenu.findViewById(AppResources.IdRes.ll_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUninstall(apkMsg);
                optionDialog.dismiss();
            }
        });

        optionDialog.showCustomView(optionMenu);
    }

    private void installApk(ParallelAppInfo apkMsg) {
        // Three outcomes: no stored path, a stored path whose file no longer exists (each with its
        // own toast), or an install of the existing file.
        String apkPath = AppSettings.getInstance().getApkPath(apkMsg.packageName);
        if (CollectionUtils.isEmpty(apkPath)) {
            AppHelper.showToast(mContext, "安装包找不到啦!");
        } else {
            //判断一下这个路径是否正确
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                AndroidApkPackage.installApk(mContext, apkPath);
            } else {
                //弹个tip说安装包被删除了
                AppHelper.showToast(mContext, "安装包已经被删除啦!");

            }
        }
    }

    private void confirmUninstall(final ParallelAppInfo apkMsg) {
        int color = com.simple.colorful.d.getColor(mContext, AppResources.ColorRes.textColorGreen);
        final MultiChoiceDialog dialog = new MultiChoiceDialog(mContext,
                AppResources.StyleRes.AppDialog);
        dialog.setTitleText(mContext.getResources().getString(AppResources.StringRes.whether_uninstall));
        dialog.setTitleColor(color);
        dialog.setMessage(mContext.getResources().getString(AppResources.StringRes.uninstall_desc));
        dialog.setLeftChoiceText("取消");
        dialog.setLeftChoiceColor(color);
        dialog.setRightChoiceText("确定");
        dialog.setRightChoiceColor(color);
        dialog.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                try {
                    ParallelUtils.killApp(mContext,
                            apkMsg.packageName);
                    ParallelUtils.deleteGameFiles(mContext,
                            apkMsg.appId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ParallelUtils.removeGameRecord(apkMsg.packageName);
                ParallelCore.getInstance().uninstallApp(apkMsg.packageName, 0);
                ResDbInfo dbInfo = ResourceDbManager.getInstance().getRecord(
                        apkMsg.appId);
                if (dbInfo != null) {
                    // Only runs when a record exists for this appId. It sets reserve2 to 0 and
                    // writes the record back.
                    dbInfo.reserve2 = 0;
                    ResourceDbManager.getInstance().update(dbInfo);
                }
                // Removes the tapped instance from the adapter's list and rebinds. For example,
                // going from 9 to 8 apps drops getCount from 3 rows to 2.
                apkList.remove(apkMsg);
                notifyDataSetChanged();
            }
        });
        dialog.showDialog();
    }

    private void confirmClearData(final ParallelAppInfo apkMsg) {
        int color = com.simple.colorful.d.getColor(mContext, AppResources.ColorRes.textColorGreen);
        final MultiChoiceDialog dialog = new MultiChoiceDialog(mContext,
                AppResources.StyleRes.AppDialog);
        dialog.setTitleText(mContext.getResources().getString(AppResources.StringRes.whether_clear_data));
        dialog.setTitleColor(color);
        dialog.setMessage(mContext.getResources().getString(AppResources.StringRes.clear_data_desc));
        dialog.setLeftChoiceText("取消");
        dialog.setLeftChoiceColor(color);
        dialog.setRightChoiceText("确定");
        dialog.setRightChoiceColor(color);
        dialog.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                try {
                    ParallelUtils.killApp(mContext,
                            apkMsg.packageName);
                    ParallelUtils.clearAppData(mContext,
                            apkMsg.packageName, apkMsg.appId);
                    ParallelUtils.clearAppStorage(mContext,
                            apkMsg.packageName, apkMsg.appId);
                    AppHelper.showToast(mContext,
                            mContext.getResources().getString(AppResources.StringRes.clear_data_success));
                } catch (IOException e) {
                    Logger.e(TAG, "clearGameData error ", e);
                    Toast.makeText(mContext, "游戏数据失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * A null app is ignored. The listener hands back the original icon and name unchanged.
     */
    private void createShortcut(final ParallelAppInfo apkMsg) {
        if (apkMsg != null) {
            ParallelCore.ShortcutListener listener = new ParallelCore.ShortcutListener() {
                @Override
                public Bitmap getIcon(Bitmap originIcon) {
                    return originIcon;
                }

                @Override
                public String getName(String originName) {
                    return originName;
                }
            };
            ParallelCore.getInstance().createShortcut(0, apkMsg.packageName, listener);
            // The success toast is posted to the main handler with a 1000 ms delay rather than
            // shown at once.
            AppFramework.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showToast(mContext,
                            mContext.getResources().getString(AppResources.StringRes.create_shortcut_success));
                }
            }, 1000);

        }
    }

    /**
     * Holds the row container and the layout and ItemHolder for each of the four cells. It is
     * stored as the row view's tag by getView.
     */
    private class RowHolder {

        public int rowIndex;
        public LinearLayout rowLayout;
        public ItemHolder item0Holder;
        public LinearLayout item0Layout;
        public ItemHolder item1Holder;
        public LinearLayout item1Layout;
        public ItemHolder item2Holder;
        public LinearLayout item2Layout;
        public ItemHolder item3Holder;
        public LinearLayout item3Layout;
    }

    /**
     * Holds the views of one grid cell, looked up once by bindItemViews.
     */
    private class ItemHolder {

        public TextView nameText;
        public PaintView iconView;
        public CheckBox selectCheckBox;

    }

}
