/*
 * Fills UserAppealActivity one field at a time and presses 提交 after each step. The toast must name
 * the first problem left: an empty nick, a nick over 30 characters, no register time, then a
 * reason under 10 characters. The register time is set through the dialog's year and month wheels,
 * using touch drags from turn. Only when every check passes is the appeal stored on the server,
 * after which the screen finishes and the nick, city and time match what was entered.
 */
package com.welvavan.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserAppealTest extends AppTest {

    @Test
    public void appealIsCheckedFieldByFieldAndSubmittedWithTheTimeFromTheWheels() {
        UserAppealActivity appeal = open(UserAppealActivity.class, new Intent());
        assertEquals("提交", text(appeal, R.id.title_right_button));
        // The counter shows the characters typed out of 500.
        assertEquals("0/500", text(appeal, R.id.tv_left_input_count));
        View submit = appeal.findViewById(R.id.title_right_button);

        submit.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Thirty-one characters, one over the 30 allowed.
        type(appeal, R.id.edt_nick, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        submit.performClick();
        assertEquals("昵称长度不能超过30个字", ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.edt_nick, "小明");
        // Job and city are filled before the next press so the check moves on to the register
        // time.
        type(appeal, R.id.edt_job, "学生");
        type(appeal, R.id.edt_city, "广州");
        submit.performClick();
        assertEquals("请选择注册时间", ShadowToast.getTextOfLatestToast());

        appeal.findViewById(R.id.rly_user_register_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        // Each wheel is turned up two items; after confirming, the two turns together give
        // 2016-03.
        turn(time.findViewById(R.id.wheel_picker_year), 2);
        turn(time.findViewById(R.id.wheel_picker_month), 2);
        time.findViewById(R.id.tv_confirm).performClick();
        assertFalse(time.isShowing());
        assertEquals("2016-03", text(appeal, R.id.tv_user_register_time));

        type(appeal, R.id.edt_reason, "账号被盗了");
        // The counter follows the reason's length: five characters give 5/500.
        assertEquals("5/500", text(appeal, R.id.tv_left_input_count));
        submit.performClick();
        assertEquals("理由不能少于10个字", ShadowToast.getTextOfLatestToast());
        // A rejected press sends nothing, so the server's appeal list is still empty.
        assertTrue(server.getState().appeals.isEmpty());

        // Nineteen characters, enough to pass the 10-character minimum.
        type(appeal, R.id.edt_reason, "账号被盗了，密码也被改掉了，请帮我找回");
        submit.performClick();
        await("the appeal is sent", appeal::isFinishing);
        assertEquals("申诉已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        ServerState.Appeal sent = server.getState().appeals.get(0);
        assertEquals("小明", sent.nick);
        assertEquals("广州", sent.city);
        assertEquals("2016-03", sent.registerTime);
    }

    private static void type(UserAppealActivity appeal, int id, String text) {
        ((EditText) appeal.findViewById(id)).setText(text);
    }

    private static String text(UserAppealActivity appeal, int id) {
        return ((TextView) appeal.findViewById(id)).getText().toString();
    }

    /** A finger turning the wheel up by this many items. */
    private static void turn(View wheel, int items) {
        // One item is 36 dp tall, converted to pixels for this screen.
        float step = ScreenUtils.dipToPx(wheel.getContext(), 36);
        // The finger goes down at y 300, moves up by one step at 50 ms and lifts at 300 minus
        // items times the step at 100 ms; for items 2 it lifts two steps above where it went down.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300 - items * step, 0));
    }
}
