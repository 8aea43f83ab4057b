/*
 * Opens each screen that the home screen routes to, directly with the extra that screen reads, and
 * checks what it shows. This covers topic, news and game details loaded from the server, message
 * counts taken from a MsgCounts extra, the download list built from a ResourceDbManager record and
 * the apps in the virtual space. Awaits cover the screens that fill in only after the server
 * answers.
 */
package com.welvavan.ui;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.parallel.ParallelAppInfo;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.download.DownloadManagerActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.parallel.ParallelGameMgrActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** The screens that the home screen's routing opens show what their extras name. */
public class TargetScreensTest extends AppTest {

    @Test
    public void topicDetailShowsTitleAuthorTextAndPictures() {
        TopicDetailActivity topic = open(TopicDetailActivity.class, new Intent().putExtra("postID", 501L));
        // The title appears only after the topic loads, so it is awaited before the other fields
        // are read.
        await("the topic", () -> text(topic, R.id.tv_title).equals("新手必看：论坛发帖规则"));
        assertEquals("老王", text(topic, R.id.tv_author));
        assertEquals(server.getState().findTopic(501).detail, text(topic, R.id.tv_content));
        LinearLayout pictures = (LinearLayout) topic.findViewById(R.id.ll_pictures);
        // The picture row has two children. The second must receive a drawable, which is 6 pixels
        // wide.
        assertEquals(2, pictures.getChildCount());
        await("the pictures", () -> ((PipelineView) pictures.getChildAt(1)).getDrawable() != null);
        assertEquals(6, ((PipelineView) pictures.getChildAt(1)).getDrawable().getIntrinsicWidth());

        // The server has no post 999, so the screen shows the load-failure toast instead.
        open(TopicDetailActivity.class, new Intent().putExtra("postID", 999L));
        await("the failure tip", () -> "话题加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsGameAndMessageScreensShowTheirItems() {
        NewsDetailActivity news = open(NewsDetailActivity.class, new Intent().putExtra("NEWS_ID", 301L));
        await("the news", () -> text(news, R.id.title_text).equals("冬季游戏节开幕"));
        assertEquals("本届游戏节持续两周，期间每天都有限时礼包放送。", text(news, R.id.tv_content));

        ResourceCuzAcitivity game = open(ResourceCuzAcitivity.class, new Intent().putExtra("GAME_ID", 1201L));
        await("the game", () -> text(game, R.id.title_text).equals("星际跑酷"));
        // Size and version appear on two lines of one view.
        assertEquals("大小：18.6M\n版本：1.2.0", text(game, R.id.tv_content));

        // The counts are passed in the extra, not loaded from the server, and the screen shows sys
        // and reply on two lines.
        MsgCounts counts = new MsgCounts();
        counts.sys = 3;
        counts.reply = 12;
        MessageHistoryActivity messages = open(MessageHistoryActivity.class, new Intent().putExtra("msgCounts", counts));
        assertEquals("系统消息：3\n回复我的：12", text(messages, R.id.tv_content));
    }

    @Test
    public void downloadsAndVirtualSpaceListTheirItems() {
        ResDbInfo record = new ResDbInfo();
        record.appid = 1201;
        record.apptitle = "星际跑酷";
        record.downloadUrl = server.getBaseUrl() + "/files/starrun.apk";
        // The record has a URL but nothing downloaded, so the list shows 未下载 after the title.
        ResourceDbManager.getInstance().update(record);
        DownloadManagerActivity downloads = open(DownloadManagerActivity.class, new Intent().putExtra("tab", 0));
        ListView orders = (ListView) downloads.findViewById(R.id.page_list);
        assertEquals("星际跑酷  未下载", orders.getItemAtPosition(0));

        // Installs the build's packaged resources file into the virtual space, so the list holds
        // exactly one app, com.welvavan.bbs, which is uninstalled again at the end.
        assertEquals(true, ParallelCore.getInstance().installPackage(new File("target/resources.ap_").getAbsolutePath(), 0).isSuccess);
        ParallelGameMgrActivity space = open(ParallelGameMgrActivity.class, new Intent().putExtra("title", "我的虚拟空间"));
        ListView apps = (ListView) space.findViewById(R.id.page_list);
        await("the virtual space's apps", () -> apps.getCount() == 1);
        assertEquals("com.welvavan.bbs", ((ParallelAppInfo) apps.getItemAtPosition(0)).packageName);
        assertEquals("我的虚拟空间", text(space, R.id.title_text));
        ParallelCore.getInstance().uninstallApp("com.welvavan.bbs", 0);
    }

    /**
     * Casts the view found by id to TextView and returns its text as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
