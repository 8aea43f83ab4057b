/*
 * Hosts a software category list inside an overlay menu drawer that slides in from the right, with
 * a tag menu fragment inside the drawer. It acts as the go-between for the two fragments. Tag
 * lists and the search level go from the list to the menu, and a tag picked in the menu closes the
 * drawer and is passed to the list. The Back key and onStop close the drawer at once while it is
 * open or opening.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvavan.Analytics;
import com.welvavan.bbs.AppResources;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment;
import com.welvavan.widget.WindowHelper;
import com.welvavan.widget.menudrawer.MenuDrawer;
import com.welvavan.widget.menudrawer.Position;
import com.simple.colorful.a.a_2;

import java.util.List;

/**
 * 软件分类的Activity
 */
public class SoftwareCategoryActivity extends HTBaseThemeActivity
        implements TopicListMenuFragment.TagSelectionListener, SoftwareCategoryFragment.SearchLevelListener {

    /**
     * Fragment tags used to find fragments the fragment manager kept across recreation, so they
     * are not added twice.
     */
    public static final String TAG_TOPIC_LIST = "topic-list";
    public static final String TAG_TOPIC_MENU = "topic-menu";

    private SoftwareCategoryFragment categoryFragment;

    private TopicListMenuFragment menuFragment;
    private MenuDrawer menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().logEvent(String.valueOf(43));

        menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT);
        menuDrawer.setMenuView(AppResources.LayoutRes.layout_place_holder);
        // The drawer takes 6/11 of the screen width. The multiplication comes first to keep
        // integer precision: a 1080-pixel screen gives 6480 / 11 = 589.
        menuDrawer.setMenuSize(6 * ScreenUtils.getScreenWidth(this) / 11);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        categoryFragment = (SoftwareCategoryFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOPIC_LIST);
        // A restored fragment that is still added is reused and only re-attached if it was
        // detached. Otherwise a new one replaces whatever is in the container.
        if (categoryFragment != null && categoryFragment.isAdded()) {
            if(categoryFragment.isDetached()) {
                ft.attach(categoryFragment);
            }
        } else {
            categoryFragment = SoftwareCategoryFragment.createFragment();
            ft.replace(menuDrawer.getContentContainer().getId(), categoryFragment, TAG_TOPIC_LIST);
        }

        menuFragment = (TopicListMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOPIC_MENU);
        if (menuFragment != null && menuFragment.isAdded()) {
            if(menuFragment.isDetached()) {
                ft.attach(menuFragment);
            }
        } else {
            // The same value is also logged as the analytics event at the start of onCreate.
            menuFragment = TopicListMenuFragment.newInstance(43L);
            ft.replace(AppResources.IdRes.holder_container, menuFragment, TAG_TOPIC_MENU);
        }

        // Allows the commit even after state has been saved, at the cost of losing this
        // transaction if the state is then restored.
        ft.commitAllowingStateLoss();

        menuDrawer.setShadeEnabled(false);

        WindowHelper.setup(this);
    }

    @Override
    public void updateTags(List<Long> menuIds, List<String> names) {
        menuFragment.setTags(menuIds, names);
    }

    @Override
    public void setSearchLevel(int level) {
        menuFragment.setSearchLevel(level);
    }

    @Override
    public void openSidebar() {
        menuDrawer.openMenu();
    }

    @Override
    public void closeMenuDrawer() {
        menuDrawer.closeMenu();
    }

    @Override
    public void onTagSelected(long categoryId) {
        menuDrawer.closeMenu();
        // The drawer is closed before the list is told about the new tag.
        categoryFragment.selectTag(categoryId);
    }

    @Override
    public void onBackPressed() {
        int drawerState = menuDrawer.getDrawerState();
        // 8: 菜单已打开, 4: 菜单正在打开
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            // Closes without animation and consumes the key, so the Back press that closes the
            // drawer does not also finish the activity.
            menuDrawer.closeMenuImmediately();
            return;
        }

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // These are the same drawer states as in onBackPressed. Only those states call closeMenuImmediately when
        // the activity stops.
        int drawerState = menuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenuImmediately();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void applyTheme(a_2 builder) {
        super.applyTheme(builder);
    }
}
