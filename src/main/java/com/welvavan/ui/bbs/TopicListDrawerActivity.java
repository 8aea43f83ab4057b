/*
 * Attaches an overlay drawer on the right, puts the category's list fragment in its content and
 * the menu fragment in its placeholder, and passes calls between the two. The list sends its tags
 * and search level to the menu and asks for the drawer to open. A tag chosen in the menu closes
 * the drawer and filters the list.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.widget.menudrawer.MenuDrawer;
import com.welvavan.widget.menudrawer.Position;

import java.util.List;

/**
 * A forum category's screen (extra "EXTRA_CAT_ID"; 0 is the followed categories' feed): its topic list, with
 * the side menu of its tags and search on the right.
 */
public class TopicListDrawerActivity extends HTBaseThemeActivity
        implements TopicListFragment.SidebarListener, TopicListMenuFragment.TagSelectionListener {
    public static final String EXTRA_CAT_ID = "EXTRA_CAT_ID";
    private static final String TAG_TOPIC_LIST = "topic-list";
    private static final String TAG_TOPIC_MENU = "topic-menu";

    private TopicListFragment listFragment;
    private TopicListMenuFragment menuFragment;
    private MenuDrawer menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long catId = getIntent().getLongExtra(EXTRA_CAT_ID, 0);
        menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT);
        menuDrawer.setMenuView(AppResources.LayoutRes.layout_place_holder);
        // Six elevenths of the screen width: 1080 px gives 6480 / 11 = 589 px.
        menuDrawer.setMenuSize(6 * ScreenUtils.getScreenWidth(this) / 11);
        // Fragments restored from saved state are found by tag and kept. Only missing ones are
        // created, so a recreated screen does not end up with two of each.
        listFragment = (TopicListFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOPIC_LIST);
        menuFragment = (TopicListMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOPIC_MENU);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (listFragment == null) {
            listFragment = TopicListFragment.newInstance(catId);
            ft.replace(menuDrawer.getContentContainer().getId(), listFragment, TAG_TOPIC_LIST);
        }
        if (menuFragment == null) {
            menuFragment = TopicListMenuFragment.newInstance(catId);
            // holder_container must exist in the placeholder layout set as the menu view above.
            ft.replace(AppResources.IdRes.holder_container, menuFragment, TAG_TOPIC_MENU);
        }
        // Commits even after state has been saved, instead of throwing. When both fragments were
        // found, the transaction is empty.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void openSidebar() {
        menuDrawer.openMenu();
    }

    @Override
    public void setTags(List<Long> tagIds, List<String> tags) {
        // menuFragment is set in onCreate, whether found or newly made, so these forwards rely on
        // being called after onCreate.
        menuFragment.setTags(tagIds, tags);
    }

    @Override
    public void setSearchLevel(int level) {
        menuFragment.setSearchLevel(level);
    }

    @Override
    public void onTagSelected(long tagId) {
        menuDrawer.closeMenu();
        listFragment.setTagFilter(tagId);
    }

    @Override
    public void closeMenuDrawer() {
        menuDrawer.closeMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the list fragment, whatever its request code.
        listFragment.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Any drawer state other than closed is closed at once instead of finishing. When the
        // drawer is closed, finish is called directly rather than super.onBackPressed.
        if (menuDrawer.getDrawerState() != MenuDrawer.STATE_CLOSED) {
            menuDrawer.closeMenuImmediately();
            return;
        }
        finish();
    }
}
