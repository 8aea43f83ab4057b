/*
 * start packs the package name, user id and shortcut flag into an intent for this screen and
 * launches it. onCreate shows a titled text page and passes the package name to
 * AppSettings.setPluginLoaded.
 */
package com.welvavan.ui.parallel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppSettings;

/** Starts a game in the virtual space (extras "packageName", "userId", "shortcut"). */
public class ParallelGameLauncherActivity extends HTBaseActivity {
    public static void start(Context context, String packageName, int userId, boolean shortcut) {
        Intent intent = new Intent(context, ParallelGameLauncherActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("userId", userId);
        intent.putExtra("shortcut", shortcut);
        // Needed because the context passed in may not be an activity, and Android requires a new
        // task when starting an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.parallel_game_mgr_title));
        // If the packageName extra is missing, null is passed on.
        AppSettings.getInstance().setPluginLoaded(getIntent().getStringExtra("packageName"));
    }
}
