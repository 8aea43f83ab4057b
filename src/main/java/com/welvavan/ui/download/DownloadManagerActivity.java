/*
 * Lists each record from the install list as its title followed by its current resource state. The
 * rows are read once when the screen is created and do not update afterwards.
 */
package com.welvavan.ui.download;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.ResourcePool;
import com.welvavan.ui.base.HTBaseActivity;

/** The download manager (extras "tab" and "fromNotification"): the game orders and where each stands. */
public class DownloadManagerActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        setTitleText(getString(R.string.download_manager_title));
        String[] states = getResources().getStringArray(R.array.download_states);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_text_row);
        for (ResDbInfo info : ResourceDbManager.getInstance().getInstallList()) {
            // The state's enum ordinal indexes download_states, so that array needs one label per
            // state in enum order; a missing entry throws ArrayIndexOutOfBoundsException. Two
            // spaces separate the title from the label.
            adapter.add(info.apptitle + "  "
                    + states[ResourcePool.getInstance().getGameResourceState(ResDbInfo.getInfo(info)).getState().ordinal()]);
        }
        ((ListView) findViewById(R.id.page_list)).setAdapter(adapter);
    }
}
