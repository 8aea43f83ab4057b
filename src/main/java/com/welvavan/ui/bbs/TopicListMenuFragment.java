/*
 * Shows a category's tags in a list and a search entry, and reports picks to the host activity
 * cast in onAttach. The tag lists are filled through setTags, before or after the view exists. The
 * adapter reads tagNames directly, so a tap's position also indexes tagIds. shownTagId remembers
 * the last tag handed to the host, so a repeat tap only closes the drawer. The search click checks
 * login first, then the level given to setSearchLevel, before opening search for catId.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.UserManager;
import com.welvavan.ui.base.BaseThemeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of a category's topics: the category's tags (a tap shows that tag's topics; the tag shown
 * closes the menu) and the category's search, open from the level the category sets. The host activity is the
 * {@link TagSelectionListener}.
 */
public class TopicListMenuFragment extends BaseThemeFragment {
    /** The host, told of the tag picked. */
    public interface TagSelectionListener {
        /**
         * Called only when the tapped tag differs from the one last reported.
         */
        void onTagSelected(long tagId);

        /**
         * Called on a repeat tap of the shown tag, and just before the search screen opens.
         */
        void closeMenuDrawer();
    }

    private static final String CAT_ID_KEY = "CAT_ID";
    /**
     * Tag ids by list position; must stay the same length and order as tagNames, since a tap's
     * position indexes both.
     */
    private final List<Long> tagIds = new ArrayList<>();
    private final List<String> tagNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TagSelectionListener listener;
    private long catId;
    /**
     * Starts at 0, so a tag whose id is 0 counts as already shown until another tag is picked.
     */
    private long shownTagId;
    /**
     * Stays 0 until setSearchLevel runs.
     */
    private int searchLevel;

    public static TopicListMenuFragment newInstance(long catId) {
        TopicListMenuFragment fragment = new TopicListMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CAT_ID_KEY, catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement TagSelectionListener.
        listener = (TagSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        catId = getArguments().getLong(CAT_ID_KEY);
        View view = inflater.inflate(R.layout.fragment_topic_list_menu, container, false);
        // The adapter wraps tagNames itself, so changes made by setTags show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_text_row, tagNames);
        ListView tags = (ListView) view.findViewById(R.id.lv_menu_tags);
        tags.setAdapter(adapter);
        tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                long tagId = tagIds.get(position);
                if (tagId == shownTagId) {
                    listener.closeMenuDrawer();
                } else {
                    shownTagId = tagId;
                    listener.onTagSelected(tagId);
                }
            }
        });
        view.findViewById(R.id.tv_menu_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    AppHelper.openLogin(getActivity());
                } else if (UserManager.getInstance().getLevel() < searchLevel) {
                    AppHelper.showToast(getActivity(), getString(R.string.menu_search_level, searchLevel));
                } else {
                    // The drawer is closed before search opens, so the menu is shut on return.
                    listener.closeMenuDrawer();
                    AppHelper.openSearch(getActivity(), catId);
                }
            }
        });
        return view;
    }

    /** The category's tags (ids and names, the same order); null for none. */
    public void setTags(List<Long> ids, List<String> names) {
        // Both lists are cleared first, so a null for either argument leaves the menu empty.
        tagIds.clear();
        tagNames.clear();
        if (ids != null && names != null) {
            tagIds.addAll(ids);
            tagNames.addAll(names);
        }
        // Null before onCreateView; the lists are filled anyway, and the adapter picks them up
        // when it is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The user level the category's search needs. */
    public void setSearchLevel(int level) {
        searchLevel = level;
    }
}
