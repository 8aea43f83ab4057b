/*
 * Follows one logged-in user from the home screen's forum tab into the 软件 category, then through
 * topic detail, the editor and the audit view. Each screen is opened by hand from the intent the
 * previous one started, and results are delivered back by hand too. Between steps the server's
 * state is changed in place (topic 703's auditStatus), so the same tap leads to a different
 * screen. The settings and startup flags are set before HomeActivity opens.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.StartupGuard;
import com.welvavan.bbs.R;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.utils.AppSettings;

import org.junit.Test;

import static com.welvavan.ui.bbs.ForumTestSupport.titles;
import static com.welvavan.ui.bbs.SoftwareCategoryActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's entries: 软件 on the forum tab, 编辑 on the author's topic page, and an own topic under audit. */
public class ForumEntriesTest extends AppTest {
    /**
     * Throws ClassCastException if the id is not a TextView; returns the text as a plain String
     * for equals checks.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void softwareRowOpensItsCategoryWhoseOwnTopicIsEditedThenShownUnderAudit() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        // These settings and the startup flag are set before the home screen opens, so they are
        // already in place when it starts.
        AppSettings.getInstance().acceptRelief();
        AppSettings.getInstance().setBbsRegulationRead(true);
        StartupGuard.setStartupDone();
        HomeActivity home = open(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.home_content)).setCurrentItem(1);
        await("the forum tab's categories", () -> TopicListTest.forumTab(home) != null
                && TopicListTest.forumTab(home).getCount() == 5);
        assertEquals("软件", TopicListTest.forumTab(home).getItemAtPosition(3));
        // Position 3 is the 软件 row checked just above; a null view is enough for performItemClick
        // to start the category.
        TopicListTest.forumTab(home).performItemClick(null, 3, 3);
        Intent software = shadowOf(home).getNextStartedActivity();
        assertEquals(SoftwareCategoryActivity.class.getName(), software.getComponent().getClassName());
        SoftwareCategoryActivity category = open(SoftwareCategoryActivity.class, software);
        await("the category's topics", () -> page(category, 0) != null && titles(page(category, 0)).size() == 3);

        ForumTestSupport.tapTopic(page(category, 0), "这款塔防游戏很耐玩");
        TopicDetailActivity others = open(TopicDetailActivity.class, shadowOf(category).getNextStartedActivity());
        await("another's topic", () -> text(others, R.id.tv_author).equals("老王"));
        // On another user's topic the title's right button is not shown; on the author's own topic
        // it reads 编辑 and is shown.
        assertFalse(others.findViewById(R.id.title_right_button).isShown());
        ForumTestSupport.tapTopic(page(category, 0), "分享一个录屏工具");
        TopicDetailActivity topic = open(TopicDetailActivity.class, shadowOf(category).getNextStartedActivity());
        await("the author's 编辑", () -> text(topic, R.id.title_right_button).equals("编辑")
                && topic.findViewById(R.id.title_right_button).isShown());
        PublishTestSupport.click(topic, R.id.title_right_button);
        // The edit intent is kept, because receiveResult below needs it to route the editor's
        // result back to the detail page.
        Intent edit = shadowOf(topic).getNextStartedActivity();
        ModifyTopicActivity editor = open(ModifyTopicActivity.class, edit);
        await("the captcha check", () -> editor.findViewById(R.id.title_right_button).isEnabled());
        PublishTestSupport.type(editor, R.id.title_Text, "分享一个好用的录屏工具");
        PublishTestSupport.click(editor, R.id.title_right_button);
        // The editor finishing is the sign that the save came back.
        await("the save", editor::isFinishing);
        // The activities are not linked, so the editor's result code is handed to the detail page
        // by hand, with null data.
        shadowOf(topic).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        await("the edited topic", () -> text(topic, R.id.tv_title).equals("分享一个好用的录屏工具"));

        // Changing the same topic on the server in place makes the next open of the detail page
        // redirect instead of showing it.
        server.getState().findTopic(703).auditStatus = 1;
        ForumTestSupport.tapTopic(page(category, 0), "分享一个录屏工具");
        TopicDetailActivity held = open(TopicDetailActivity.class, shadowOf(category).getNextStartedActivity());
        // peekNextStartedActivity leaves the intent queued, so it can still be taken with
        // getNextStartedActivity below.
        await("the audit view", () -> shadowOf(held).peekNextStartedActivity() != null);
        assertTrue(held.isFinishing());
        Intent audit = shadowOf(held).getNextStartedActivity();
        // The audit status passes to the audit view under its own extra key; 0 is the default if
        // it were missing.
        assertEquals(1, audit.getIntExtra(TopicDetailOnAuditActivity.TOPIC_AUDIT_STATUS_KEY, 0));
        TopicDetailOnAuditActivity auditView = open(TopicDetailOnAuditActivity.class, audit);
        await("the topic under audit", () -> text(auditView, R.id.title).equals("分享一个好用的录屏工具"));
    }
}
