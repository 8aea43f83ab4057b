/*
 * Starts from the caller's current and reserved selections, fetches the user list on the async
 * executor, and posts the parsed reply to the main thread, where the rows are built and
 * pre-checked. The list's own multiple-choice state is the selection: the item listener only
 * re-checks reserved rows, and the confirm button reads the checks back in row order.
 */
package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.http.HttpManager;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The @-mention picker: the forum's users (from the server) to tick; those already mentioned (reserved)
 * stay ticked. "确定" answers result 533 with the ticked users as "EXTRA_CURRENT_SELECTED".
 */
public class RemindSelectActivity extends HTBaseActivity {
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";
    public static final String EXTRA_RESERVED_SELECTED = "EXTRA_RESERVED_SELECTED";

    /**
     * Holds the shown users in row order, so users.get(i) is the row at adapter position i,
     * because showUsers fills it and the adapter's nick list in one loop.
     */
    private final List<UserBaseInfo> users = new ArrayList<>();
    private ArrayList<UserBaseInfo> selected;
    private ArrayList<UserBaseInfo> reserved;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        setTitleText(getString(R.string.remind_select_title));
        selected = getIntent().getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
        reserved = getIntent().getParcelableArrayListExtra(EXTRA_RESERVED_SELECTED);
        // A missing selection becomes an empty list. reserved may stay null, which find treats as
        // no match.
        if (selected == null) {
            selected = new ArrayList<>();
        }
        list = (ListView) findViewById(R.id.page_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the list toggles the row before calling this listener,
                // so a tap on a reserved row has just unchecked it; here it is checked again and a
                // toast is shown.
                if (find(reserved, users.get(position).userID) != null) {
                    list.setItemChecked(position, true);
                    AppHelper.showToast(RemindSelectActivity.this, getString(R.string.reminds_cannont_remove));
                }
            }
        });
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.user_confirm);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the check states, so reserved users are always included. If the list
                // has not loaded yet, the result is an empty list.
                ArrayList<UserBaseInfo> chosen = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    if (list.isItemChecked(i)) {
                        chosen.add(users.get(i));
                    }
                }
                setResult(533, new Intent().putParcelableArrayListExtra(EXTRA_CURRENT_SELECTED, chosen));
                finish();
            }
        });
        loadUsers(getIntent().getLongExtra(EXTRA_USER_ID, 0));
    }

    private void loadUsers(final long userId) {
        final HttpRequest request = HttpManager.getInstance().url("/user/list").build();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // fetch runs on the executor thread. A null body leaves reply null, which the
                // main-thread step reports the same way as an unsuccessful reply.
                String body = request.fetch();
                final UserList reply = body == null ? null : JsonHelper.fromJson(body, UserList.class);
                // Views are touched only after this post to the main handler.
                AppFramework.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null || !reply.isSucc()) {
                            AppHelper.showErrorToast(RemindSelectActivity.this, getString(R.string.remind_load_failed));
                            return;
                        }
                        showUsers(reply.users, userId);
                    }
                });
            }
        });
    }

    /**
     * For example, all with ids [1, 2, 3] and userId 2 gives users [1, 3] and two rows; if
     * selected holds 3, row 1 is checked. users is only ever appended to, and this runs once per
     * onCreate.
     */
    private void showUsers(List<UserBaseInfo> all, long userId) {
        List<String> nicks = new ArrayList<>();
        for (UserBaseInfo user : all) {
            if (user.userID != userId) {
                users.add(user);
                nicks.add(user.nick);
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, nicks));
        // The checks are set after setAdapter because they index into the adapter's rows.
        for (int i = 0; i < users.size(); i++) {
            long id = users.get(i).userID;
            list.setItemChecked(i, find(selected, id) != null || find(reserved, id) != null);
        }
    }

    /**
     * Linear search by userID; a null list gives null.
     */
    private static UserBaseInfo find(List<UserBaseInfo> list, long userId) {
        if (list != null) {
            for (UserBaseInfo user : list) {
                if (user.userID == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The shape of the JSON reply: a users array next to the success flag that isSucc reads.
     */
    private static class UserList extends SimpleBaseInfo {
        List<UserBaseInfo> users;
    }
}
