/*
 * Opens topic 706 on its audit screen as its author, user 10001, and checks how the audit status
 * changes the screen. With status 6 the topic is shown, a tap on the body copies it to the
 * clipboard, and the header button deletes the topic on the server, finishes the screen and posts
 * message 619, which a registered handler records. With status 1 only the back button shows. If
 * the server refuses a delete, the topic, the screen and an enabled button all stay.
 */
package com.welvavan.ui.bbs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user's own topic under audit: shown, its text copied, and with status 6 deleted. */
public class TopicDetailOnAuditActivityTest extends AppTest {
    /**
     * Builds the launch intent from a post id and an audit status; both tests pass 706 and use the
     * status to choose the screen's mode.
     */
    private static Intent audit(long postId, int status) {
        return new Intent().putExtra(TopicDetailOnAuditActivity.POST_ID_KEY, postId)
                .putExtra(TopicDetailOnAuditActivity.TOPIC_AUDIT_STATUS_KEY, status);
    }

    /**
     * Reads a TextView's text; if the id names a view of another type, the cast throws.
     */
    private static String text(TopicDetailOnAuditActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ownTopicUnderAuditShowsCopiesItsTextAndIsDeletedWithStatusSix() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        // Collects the post ids the 619 handler receives, so the test can check that the delete
        // was announced with 706.
        final List<Long> deleted = new ArrayList<>();
        CallbackHandler listener = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 619)
            public void onDeleted(boolean succ, long postId) {
                deleted.add(postId);
            }
        };
        // Registered before the screen opens, so a message sent during the delete reaches the
        // handler.
        EventNotifyCenter.add(ModuleEvents.class, listener);
        TopicDetailOnAuditActivity screen = open(TopicDetailOnAuditActivity.class, audit(706, 6));
        await("the topic", () -> text(screen, R.id.title).equals("求助：安装包解析失败"));
        assertEquals("软件", text(screen, R.id.tv_class));
        assertTrue(text(screen, R.id.publish_time).startsWith("发帖时间："));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_tu).getVisibility());
        assertEquals(1, ((android.widget.GridView) screen.findViewById(R.id.photoWall)).getAdapter().getCount());

        // Tapping the body bubble copies the body text; the clipboard's first item and the latest
        // toast both show that the copy happened.
        screen.findViewById(R.id.rly_popo).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("下载的安装包打开提示解析失败，怎么办？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("正文已经复制到粘贴板", ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, screen.findViewById(R.id.title_back).getVisibility());
        screen.findViewById(R.id.header_image_button).performClick();
        // A successful delete finishes the screen, so the test waits for isFinishing before it
        // checks the toast, the server and the recorded id.
        await("the delete", () -> screen.isFinishing());
        assertEquals("删帖成功！", ShadowToast.getTextOfLatestToast());
        assertNull(server.getState().findTopic(706));
        assertEquals(706L, (long) deleted.get(0));
        EventNotifyCenter.remove(listener);
    }

    @Test
    public void otherStatusesOnlyGoBackAndAFailedDeleteKeepsTheScreen() {
        PublishTestSupport.login(server.getState().findUserById(10001));
        // Status 1 shows the back button and hides the delete button.
        TopicDetailOnAuditActivity waiting = open(TopicDetailOnAuditActivity.class, audit(706, 1));
        await("the topic", () -> text(waiting, R.id.title).length() > 0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.title_back).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.header_image_button).getVisibility());

        TopicDetailOnAuditActivity screen = open(TopicDetailOnAuditActivity.class, audit(706, 6));
        await("the topic", () -> text(screen, R.id.title).length() > 0);
        // Handing the topic to user 10003 after it has loaded makes the server refuse the delete
        // from user 10001, which then shows the not-found toast.
        server.getState().findTopic(706).userId = 10003;
        screen.findViewById(R.id.header_image_button).performClick();
        await("the refusal", () -> "话题不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is enabled again, the topic is still on the server and the
        // screen stays open.
        assertTrue(screen.findViewById(R.id.header_image_button).isEnabled());
        assertNotNull(server.getState().findTopic(706));
        assertTrue(!screen.isFinishing());
    }
}
