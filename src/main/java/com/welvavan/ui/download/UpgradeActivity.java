/*
 * Sends the installed packages with their version codes to the upgrade endpoint on a background
 * thread. It then returns to the UI thread to show the count and, when there are any upgrades, a
 * dialog listing them. A row's action starts a game download for that entry and closes the dialog.
 * The reply is parsed into the private Upgrades type.
 */
package com.welvavan.ui.download;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.resource.GameRequest;
import com.welvavan.resource.ResourcePool;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.dialog.MultiUpgradeDialog;

import java.util.ArrayList;
import java.util.List;

/** The installed apps the server has newer versions of, in the upgrade dialog; a row's button downloads one. */
public class UpgradeActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.resource_upgrade_title));
        StringBuilder packages = new StringBuilder();
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            // Joins entries as name:versionCode with commas; packages p at 12 and q at 4 give
            // "p:12,q:4". The comma is added only once the builder is non-empty.
            packages.append(packages.length() > 0 ? "," : "").append(info.packageName).append(':').append(info.versionCode);
        }
        final HttpRequest request = HttpManager.getInstance().url("/game/upgrades")
                .param("packages", packages.toString()).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // fetch runs on the executor's thread; a null body leaves upgrades null.
                String body = request.fetch();
                final Upgrades upgrades = body == null ? null : JsonHelper.fromJson(body, Upgrades.class);
                // Views are touched only back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (upgrades == null || !upgrades.isSucc()) {
                            // Receives the null or failed reply as it is.
                            AppHelper.showErrorInfo(UpgradeActivity.this, upgrades);
                        } else {
                            showUpgrades(upgrades.list);
                        }
                    }
                });
            }
        });
    }

    private void showUpgrades(List<UpgradeDbInfo> list) {
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.resource_upgrade_count, list.size()));
        // No dialog when there is nothing to upgrade or the activity is closing, so no dialog is
        // opened on a finishing window.
        if (list.isEmpty() || isFinishing()) {
            return;
        }
        // The list is copied into a new ArrayList<Object> because the dialog takes Object items.
        new MultiUpgradeDialog(this, new ArrayList<Object>(list), new MultiUpgradeDialog.MultiUpgradeDialogAdapter.OnUpgradeActionListener() {
            @Override
            public void onUpgradeAction(Object caller, List<Object> items, MultiUpgradeDialog dialog) {
                // The rows come from list, so the caller is cast back to UpgradeDbInfo.
                UpgradeDbInfo item = (UpgradeDbInfo) caller;
                ResourcePool.getInstance().startGameDownload(new GameRequest(item, false));
                AppHelper.showToast(UpgradeActivity.this, getString(R.string.resource_upgrade_started, item.apptitle));
                dialog.dismiss();
            }
        }, !d.isDayMode(), 1).show(null, getString(R.string.resource_upgrade_title));
    }

    private static class Upgrades extends SimpleBaseInfo {
        /**
         * Starts empty, so showUpgrades gets a list whenever the reply leaves this default in
         * place.
         */
        List<UpgradeDbInfo> list = new ArrayList<>();
    }
}
