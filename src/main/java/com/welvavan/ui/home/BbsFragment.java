/*
 * Sets up a list whose rows come from the category-list event. The callback refills adapter and
 * categoryIds together, with a fixed followed-feed row first, so a row's position indexes its id.
 * A tap sends the row's id to the topic-list screen, or, for one id, opens the software screen.
 * The callback is registered just before the request and removed with the view.
 */
package com.welvavan.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HomePageFragment;
import com.welvavan.ui.bbs.TopicListDrawerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum tab: the followed categories' feed, then the forum's categories; a tap opens one, the software
 * category (43) in its own screen.
 */
public class BbsFragment extends HomePageFragment {
    /**
     * Ids by row position; 0 marks the followed-feed row.
     */
    private final List<Long> categoryIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onRecvCategories(boolean succ, List<TopicCategory> categories) {
            // Both are cleared and refilled together; the succ flag is not read.
            adapter.clear();
            categoryIds.clear();
            adapter.add(getString(R.string.forum_followed));
            // With categories A and B, the ids become 0, A's id, B's id, matching the row order.
            categoryIds.add(0L);
            for (TopicCategory category : categories) {
                adapter.add(category.getTitle());
                categoryIds.add(category.getCategoryID());
            }
        }
    };

    public static BbsFragment newInstance() {
        return new BbsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_forum));
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_text_row);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The Long is unboxed for the comparison.
                if (categoryIds.get(position) == 43) {
                    AppHelper.openSoftwareCategory(getActivity());
                    return;
                }
                // The followed row also goes here, with id 0.
                startActivity(new Intent(getActivity(), TopicListDrawerActivity.class)
                        .putExtra(TopicListDrawerActivity.EXTRA_CAT_ID, categoryIds.get(position)));
            }
        });
        EventNotifyCenter.add(ModuleEvents.class, callback);
        TopicRequestManager.getInstance().requestCategoryList();
    }

    @Override
    public void onDestroyView() {
        // Removed with the view, since the handler writes to this view's adapter.
        EventNotifyCenter.remove(callback);
        super.onDestroyView();
    }
}
