/*
 * Fetches one game area's recommendations into a list. The request is built on the UI thread, then
 * fetched and parsed on the AsyncExecutor. The result is handed back to the UI thread, where it
 * either fills the adapter or shows an error.
 */
package com.welvavan.ui.area.detail;

import android.os.Bundle;
import android.widget.ListView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.area.detail.GameRecommendInfo;
import com.welvavan.ui.base.HTBaseActivity;

/** A game area's recommend list (extra "GAME_ID"): the icon grid, then the articles. */
public class AreaRecommendActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        setTitleText(getString(R.string.resource_area_recommend_title));
        final RecommendAdapter adapter = new RecommendAdapter(this);
        ((ListView) findViewById(R.id.page_list)).setAdapter(adapter);
        // A missing GAME_ID extra sends app_id 0.
        final HttpRequest request = HttpManager.getInstance().url("/area/recommend")
                .param("app_id", getIntent().getLongExtra("GAME_ID", 0)).build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = request.fetch();
                // A null body skips parsing and yields a null info, which takes the error branch
                // below.
                final GameRecommendInfo info = body == null ? null : JsonHelper.fromJson(body, GameRecommendInfo.class);
                // The adapter is only touched back on the UI thread, as list adapters require.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null || !info.isSucc()) {
                            // Also reached with a null info, so showErrorInfo is given null when
                            // nothing came back.
                            AppHelper.showErrorInfo(AreaRecommendActivity.this, info);
                        } else {
                            adapter.setData(info.itemlist, info.headlist, true);
                        }
                    }
                });
            }
        });
    }
}
