/*
 * Builds a chooser for the callback's share intent and shows it directly from the constructor. The
 * activities the intent resolves to are filtered through the callback's two checks. The survivors
 * fill two parallel lists, so that the index of a tapped row is also the index of its target.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.simple.colorful.d;
import com.welvavan.bbs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, as soon as it is made, the apps that take the callback's share intent (less those the callback
 * leaves out); a tap on one hands it to the callback.
 */
public class ShareDialog {
    public interface Callback {
        void onCancel();

        /** True leaves the package out. */
        boolean filterPackage(PackageInfo info);

        boolean acceptPackage(String packageName);

        Intent getShareIntent(Context context);

        void onTargetSelected(Target target);
    }

    /** An app's screen that takes the share. */
    public static class Target {
        public String packageName;
        public String className;
    }

    public ShareDialog(Activity activity, final Callback callback) {
        PackageManager packageManager = activity.getPackageManager();
        // Kept index-aligned with labels. The click handler looks up targets by the row position
        // the dialog reports.
        final List<Target> targets = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        // Every ResolveInfo is a separate entry, so an app with several matching activities is
        // listed once per activity.
        for (ResolveInfo info : packageManager.queryIntentActivities(callback.getShareIntent(activity), 0)) {
            String packageName = info.activityInfo.packageName;
            try {
                // A package is kept only when filterPackage returns false and acceptPackage
                // returns true.
                if (callback.filterPackage(packageManager.getPackageInfo(packageName, 0))
                        || !callback.acceptPackage(packageName)) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            Target target = new Target();
            target.packageName = packageName;
            // The activity's class name is kept so the callback can launch exactly the row that
            // was tapped.
            target.className = info.activityInfo.name;
            targets.add(target);
            labels.add(info.loadLabel(packageManager));
        }
        // There is no empty case: with no targets left, the dialog still shows with only its
        // title.
        new AlertDialog.Builder(activity, d.avY()).setTitle(R.string.tool_share_to)
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTargetSelected(targets.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a cancel reaches the callback. Choosing a row closes the dialog
                        // without an onCancel.
                        callback.onCancel();
                    }
                }).show();
    }
}
