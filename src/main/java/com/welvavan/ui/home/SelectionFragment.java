/*
 * Lists the titles of one category's selected topics and opens a topic on tap. onViewCreated
 * registers the callback and then requests the selection; the handler replaces both the topic list
 * and the adapter. The two lists are kept in step, so a row's position indexes its topic. The
 * callback is removed with the view.
 */
package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.HomePageFragment;

import java.util.ArrayList;
import java.util.List;

/** The home screen's first page when the server recommends topics: the selected topics of a category. */
public class SelectionFragment extends HomePageFragment {
    /** The category whose selected topics the page shows, as HomeActivity relays them. */
    private static final int CATEGORY_ID = 84;
    /**
     * Parallel to the adapter: entry i is the topic whose title is row i, which the click handler
     * relies on.
     */
    private final List<TopicItem> topics = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9617)
        public void onRecvSelection(boolean succ, int categoryId, String start, boolean hasTopics, BbsTopic topic) {
            // Both lists are cleared before the reply is checked, so a failed reply or one without
            // topics leaves the page empty rather than stale; the category and start in the reply
            // are not checked.
            topics.clear();
            adapter.clear();
            if (succ && hasTopics && topic != null) {
                for (TopicItem item : topic.posts) {
                    topics.add(item);
                    adapter.add(item.getTitle());
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.main_home));
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_text_row);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position indexes topics directly.
                AppHelper.openTopicDetail(getActivity(), topics.get(position).getPostID(), false);
            }
        });
        EventNotifyCenter.add(ModuleEvents.class, callback);
        // Sent after registration so the reply cannot be missed; it is asked again each time the
        // view is created.
        HomeRecommendModule.getInstance().requestSelection(CATEGORY_ID, "0", 20);
    }

    @Override
    public void onDestroyView() {
        EventNotifyCenter.remove(callback);
        super.onDestroyView();
    }
}
