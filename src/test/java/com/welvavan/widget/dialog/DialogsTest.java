/*
 * Checks, under Robolectric, the dialog widgets against a bare Activity that setup() has taken
 * through create, start and resume, so dialogs have a live window to attach to. The first test
 * asks a MenuItemArrayAdapter for row views, then passes the first row back as the convert view
 * for the second. The second test shows a MessageDialog and a MultiChoiceDialog and clicks their
 * buttons through findViewById. Every listener call goes into one shared list, so the last
 * assertion also checks the order of calls across both dialogs. It ends by showing a dialog after
 * finish().
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.widget.dialog.standard.MessageDialog;
import com.welvavan.widget.dialog.standard.MultiChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list menu's rows and the standard dialogs, over a screen as their callers show them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void menuRowsShowTheirTitlesAndAnIconOnlyWhenTheyHaveOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItemArrayAdapter adapter = new MenuItemArrayAdapter(activity, R.layout.listitem_dialog, Arrays.asList(
                new DialogMenuItem("复制", R.drawable.app_icon), new DialogMenuItem("删除", 0)));
        // The parent is only there to give the inflated rows layout parameters; it is never
        // attached to the activity.
        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent);
        assertEquals("复制", ((TextView) first.findViewById(R.id.textview)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageview).getVisibility());
        // The first row goes back in as the convert view, so a reused row whose item has icon id 0
        // must hide the image it showed before.
        View recycled = adapter.getView(1, first, parent);
        assertEquals("删除", ((TextView) recycled.findViewById(R.id.textview)).getText().toString());
        assertEquals("the recycled row loses its icon", View.GONE,
                ((ImageView) recycled.findViewById(R.id.imageview)).getVisibility());
    }

    @Test
    public void messageAndChoiceDialogsShowTheirTextsAndTellTheirListenersWithoutClosing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final List<String> heard = new ArrayList<>();
        MessageDialog message = new MessageDialog(controller.get());
        message.setMessage("网络不给力");
        message.setConfirmText("知道了");
        message.setConfirmListener(() -> heard.add("confirm"));
        message.showDialog();
        assertTrue(message.isShowing());
        assertEquals("网络不给力", ((TextView) message.findViewById(R.id.tv_msg)).getText().toString());
        message.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("confirm"), heard);
        // A confirm click does not dismiss the dialog on its own. This listener only records the
        // click, so the dialog is still showing afterwards.
        assertTrue("the listener closes it", message.isShowing());
        // A null message set after the dialog is shown is expected to give empty text rather than
        // throw.
        message.setMessage(null);
        assertEquals("", ((TextView) message.findViewById(R.id.tv_msg)).getText().toString());

        MultiChoiceDialog choice = new MultiChoiceDialog(controller.get());
        choice.setTitleText("温馨提示");
        choice.setMessage("确定卸载吗？");
        choice.setLeftChoiceText("取消");
        choice.setRightChoiceText("卸载");
        choice.showAdditionalChoice();
        choice.setAdditionalChoiceText("同时删除数据");
        choice.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
            @Override
            public void onLeftChoice() {
                heard.add("left");
            }

            @Override
            public void onCenterChoice() {
                heard.add("center");
            }

            @Override
            public void onRightChoice() {
                heard.add("right:" + choice.isAdditionalChecked());
            }
        });
        choice.showDialog();
        // Only the left and right texts were set, and the center button is expected to stay hidden
        // in that setup.
        assertEquals(View.GONE, choice.findViewById(R.id.tv_center_choice).getVisibility());
        // The box must be ticked before the right click, because onRightChoice reads
        // isAdditionalChecked at that moment. Swapping the two clicks would record right:false.
        choice.findViewById(R.id.cb_additional_choice).performClick();
        choice.findViewById(R.id.tv_right_choice).performClick();
        choice.findViewById(R.id.tv_left_choice).performClick();
        // The list still holds the MessageDialog's confirm, so this checks the calls of both
        // dialogs in the order they came.
        assertEquals(Arrays.asList("confirm", "right:true", "left"), heard);

        controller.get().finish();
        // The activity is finishing now, and showDialog is expected to skip showing over it
        // instead of failing.
        MessageDialog late = new MessageDialog(controller.get());
        late.showDialog();
        assertFalse("nothing shows over a finishing screen", late.isShowing());
    }
}
