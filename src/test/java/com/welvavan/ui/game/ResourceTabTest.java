package com.welvavan.ui.game;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.area.detail.AreaRecommendActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.OpenNotifyGuideStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E5, E7, A12: the home resource tab with its header, paged games, pull-to-refresh and download captcha. */
public class ResourceTabTest extends AppTest {
    @Before
    public void acceptDisclaimer() {
        AppSettings.getInstance().acceptRelief();
    }

    @Test
    public void resourceTabShowsHeaderAndGamesPagesOnScrollAndReloadsOnPull() {
        for (int i = 0; i < 22; i++) {
            ServerState.Game game = new ServerState.Game();
            game.id = 2000 + i;
            game.title = "测试游戏" + i;
            game.packageName = "com.example.test" + i;
            game.catId = 1;
            server.getState().games.add(game);
        }
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = gameList(home);
        await("the first page", () -> games(list) == 20);
        View header = home.findViewById(R.id.slide_list);
        await("the header", () -> ((android.view.ViewGroup) header).getChildCount() > 0);
        assertEquals("冬季游戏节", ((TextView) ((android.view.ViewGroup) header).getChildAt(0).findViewById(R.id.slide_title)).getText());
        assertEquals("游戏", ((TextView) home.findViewById(R.id.tv_home_game)).getText());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_resource).getVisibility());
        assertEquals(rowOf(list, "星际跑酷") + 2, rowOf(list, "截图大师"));
        await("the virus hint", () -> OpenNotifyGuideStore.getInstance().getHintVirus() != null);

        await("the next page", () -> {
            swipeUp(list);
            return games(list) == 26;
        });
        assertEquals(rowOf(list, "测试游戏20") + 1, rowOf(list, "测试游戏21"));

        server.getState().findGame(1201).title = "星际跑酷2";
        await("the reloaded list", () -> {
            pullDown(home.findViewById(R.id.game_listview));
            return games(list) == 20 && "星际跑酷2".equals(name(list, rowOf(list, "像素农场") - 1));
        });
    }

    @Test
    public void downloadCaptchaShowsItsImageAndTheDownloadGoesOnWithTheTypedCode() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = gameList(home);
        await("the games", () -> games(list) == 4);
        int row = rowOf(list, "文件快传");
        ((Button) rowView(list, row).findViewById(R.id.btn_download)).performClick();
        View panel = home.findViewById(R.id.rly_patch);
        await("the captcha", () -> panel.getVisibility() == View.VISIBLE
                && ((PaintView) home.findViewById(R.id.iv_patch)).getDrawable() instanceof BitmapDrawable);

        ((EditText) home.findViewById(R.id.tv_patch)).setText("wrong");
        home.findViewById(R.id.btn_patch).performClick();
        await("a new captcha", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())
                && panel.getVisibility() == View.VISIBLE && server.getState().resources.captchas.size() == 1);

        String answer = server.getState().resources.captchas.values().iterator().next();
        ((EditText) home.findViewById(R.id.tv_patch)).setText(answer);
        home.findViewById(R.id.btn_patch).performClick();
        GameInfo game = (GameInfo) list.getAdapter().getItem(row);
        await("the download", () -> ResourcePool.getInstance().getGameResourceState(game).getState() == ResourceState.State.SUCCESS);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(server.getState().resources.captchas.isEmpty());
    }

    @Test
    public void gamesButtonOpensItsGameAreaAndKindsWithoutAScreenAreNotListed() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        gameList(home);
        View games = home.findViewById(R.id.btn_game);
        await("the buttons", () -> games.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btn_movie).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_digest).getVisibility());
        games.performClick();
        ListView area = (ListView) open(AreaRecommendActivity.class, shadowOf(home).getNextStartedActivity()).findViewById(R.id.page_list);
        await("the area's articles", () -> area.getChildCount() == 4);
        assertEquals("高手实况：无伤通关", ((TextView) area.getChildAt(3).findViewById(R.id.title)).getText());
    }

    @Test
    public void xiaomiChannelTakesTheFirstPageFromTheHomeRecommendation() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("InstallChannel", "floor_xiaomi");
        server.getState().home.recommend = "resource";
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = gameList(home);
        await("the recommended games", () -> list.getAdapter() != null && games(list) == 4);
        rowOf(list, "星际跑酷");
    }

    public static ListView gameList(android.app.Activity activity) {
        await("the game list", () -> activity.findViewById(R.id.game_listview) != null);
        return ((PullToRefreshListView) activity.findViewById(R.id.game_listview)).getRefreshableView();
    }

    public static int games(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItem(i) instanceof GameInfo ? 1 : 0;
        }
        return count;
    }

    public static String name(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof GameInfo ? ((GameInfo) item).apptitle : null;
    }

    public static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(name(list, i))) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** The row's view as the list shows it, scrolled into sight. */
    public static View rowView(ListView list, int position) {
        list.setSelection(position);
        run(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger dragging the list up. */
    static void swipeUp(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float bottom = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, bottom - i * 25, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x, bottom - 250, 0));
    }

    /** A finger dragging the list down from its top. */
    static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, 620, 0));
    }
}
