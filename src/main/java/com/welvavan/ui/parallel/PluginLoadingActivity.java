/*
 * start builds an intent with the package name and user id and launches this screen; onCreate
 * shows a titled text page.
 */
package com.welvavan.ui.parallel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** Loads the virtual-space plugin, then the game (extras "packageName", "userId"). */
public class PluginLoadingActivity extends HTBaseActivity {
    public static void start(Context context, String packageName, int userId) {
        Intent intent = new Intent(context, PluginLoadingActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("userId", userId);
        // A new task is needed when the caller's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.parallel_game_mgr_title));
    }
}
