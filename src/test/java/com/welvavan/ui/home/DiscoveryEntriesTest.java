/*
 * Opens HomeActivity's discovery tab, finds the DiscoveryFragment's list and taps rows 0 to 4 in
 * turn. Each tap must start an activity carrying GAME_ID 1201, and tap then opens that activity
 * with the same intent so its content can be awaited. The rows lead to the theme dress-up tabs,
 * the news, the game's area articles, its specials and its gift packages, with item counts that
 * match the test server's data.
 */
package com.welvavan.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 发现: the dress-up, the news, and the featured game's area, specials and gifts, each opened from its row. */
public class DiscoveryEntriesTest extends AppTest {
    /**
     * The list is set by the test method and read by tap, so tap works only after the discovery
     * page's list has been found.
     */
    private HomeActivity home;
    private ListView rows;

    @Test
    public void discoveryRowsOpenTheirScreensWithTheFeaturedGame() throws Exception {
        home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.discover_place_holder).performClick();
        // The fragment manager holds every home page. Only the DiscoveryFragment's view has the
        // list wanted, and rows stays null if none is found.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiscoveryFragment) {
                rows = (ListView) page.getView().findViewById(R.id.page_list);
            }
        }
        // The first row's text is checked only after the list has had time to fill.
        run(500);
        assertEquals("主题装扮", rows.getItemAtPosition(0));

        Activity dress = tap(0);
        // The dress-up screen's third tab label confirms that its pager tabs were built.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) dress.findViewById(R.id.pager_tabs);
        assertEquals("空间背景", ((TextView) tabs.getChildAt(2)).getText());
        ListView themes = ((PullToRefreshListView) dress.findViewById(R.id.listview)).getRefreshableView();
        await("the themes", () -> themes.getAdapter() != null && themes.getAdapter().getCount() > 2);
        Activity news = tap(1);
        // The news list is awaited because its items come from the server after the screen opens.
        await("the news", () -> ((ListView) news.findViewById(R.id.page_list)).getAdapter().getCount() == 5);
        Activity area = tap(2);
        await("the area's articles", () -> ((ListView) area.findViewById(R.id.page_list)).getChildCount() == 4);
        Activity specs = tap(3);
        await("the specials", () -> ((ListView) specs.findViewById(R.id.page_list)).getChildCount() == 2);
        Activity gifts = tap(4);
        ListView giftList = ((PullToRefreshListView) gifts.findViewById(R.id.listview_gift_package)).getRefreshableView();
        await("the gifts", () -> giftList.getAdapter() != null && giftList.getAdapter().getCount() == 2 + 2);
    }

    @SuppressWarnings("unchecked")
    private Activity tap(int row) throws Exception {
        // The row index is passed as both position and id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        // getNextStartedActivity takes the intent off the queue, so each tap sees only the
        // activity its own row started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(1201L, next.getLongExtra("GAME_ID", 0));
        // The class named in the started intent is loaded by reflection and opened with that
        // intent, so the new screen gets the extras the row set.
        return open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }
}
