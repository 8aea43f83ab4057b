/*
 * Shows the message centre text page, clears the notification on display, and writes the system
 * and reply counts from the msgCounts extra into the page.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.base.HTBaseActivity;

/** The message centre (extra "msgCounts": the unread counts), by kind. */
public class MessageHistoryActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.message_center_title));
        // the messages are seen: a later message push shows its notification again
        NotificationHelper.getInstance().clearNotification();
        MsgCounts counts = (MsgCounts) getIntent().getSerializableExtra("msgCounts");
        // Without the extra, the layout's own text stays.
        if (counts != null) {
            ((TextView) findViewById(R.id.tv_content)).setText(
                    getString(R.string.message_counts, counts.getSys(), counts.getReply()));
        }
    }
}
