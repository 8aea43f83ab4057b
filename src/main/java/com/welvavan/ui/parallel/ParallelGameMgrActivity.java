/*
 * Shows a list page whose adapter starts with no data. The virtual apps are read on a background
 * executor, so the lookup does not block the screen, and are then posted back to the main thread
 * for the adapter.
 */
package com.welvavan.ui.parallel;

import android.os.Bundle;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.module.parallel.ParallelAppInfo;
import com.welvavan.module.parallel.ParallelAppModule;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.List;

/** The games installed in the virtual space (extra "title"), four to a row; a long press offers their actions. */
public class ParallelGameMgrActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        setTitleText(getString(R.string.parallel_game_mgr_title));
        String title = getIntent().getStringExtra("title");
        // The default title is replaced only when the extra is present.
        if (title != null) {
            setTitleText(title);
        }
        final ParallelApkListAdapter adapter = new ParallelApkListAdapter(this, null);
        ((ListView) findViewById(R.id.page_list)).setAdapter(adapter);
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<ParallelAppInfo> apps = ParallelAppModule.getVirtualApps();
                // The data is set through the main handler because Android views and the adapters
                // behind them may only be changed on the main thread.
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(apps);
                    }
                });
            }
        });
    }
}
