/*
 * Shows the signed-in user as a header line and seven text rows, and two install settings as check
 * rows below them. showUser rebuilds the rows from UserManager on every resume and whenever a
 * profile event arrives, so the page always reflects the stored user rather than local edits. A
 * tap maps the list position to a ROW_ constant and opens that screen, passing the row as the
 * request code. onActivityResult reads the code back and sends the returned text to
 * ProfileManager, whose events then redraw the page; tags are kept only locally. The event
 * handlers touch the views, so the callback is registered with the view and removed in
 * onDestroyView.
 */
package com.welvavan.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HomePageFragment;
import com.welvavan.ui.download.UpgradeActivity;
import com.welvavan.ui.game.ResourceSubscribeActivity;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.ui.profile.SpaceRecommendActivity;
import com.welvavan.ui.profile.edit.LabelEditActivity;
import com.welvavan.ui.profile.edit.NickEditActivity;
import com.welvavan.ui.profile.edit.PersonalSignatureActivity;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;

/**
 * A user's page: the signed-in user's own ("me") on the home screen, or another user's by id. Signed in, its rows
 * open the profile's editors and screens; its check rows are the game install settings.
 */
public class ProfileFragment extends HomePageFragment {
    private static final String ARG_HOME = "home";
    private static final String ARG_USER_ID = "userId";
    /** The rows, in order, and the request codes of the screens whose answers the page takes. */
    private static final int ROW_SIGNATURE = 0, ROW_NICK = 1, ROW_TAGS = 2, ROW_SPACE = 3, ROW_SUBSCRIBE = 4,
            ROW_UPGRADE = 5, ROW_APPEAL = 6;
    /**
     * Given to the signature editor as its length limit.
     */
    private static final int SIGNATURE_MAX_LENGTH = 30;

    private TextView header;
    /**
     * Holds only the seven text rows, in ROW_ order; the header and the check rows are added to
     * the list directly and are not part of it.
     */
    private ArrayAdapter<String> adapter;
    /** The tags by title, as the tag editor returned them last; null before. */
    private String tags;

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1282)
        public void onProfileUpdated(boolean succ, SimpleBaseInfo info) {
            // On failure the error is shown, but the rows are still redrawn from UserManager, so
            // the page drops back to the values that are stored.
            if (!succ) {
                AppHelper.showErrorInfo(getActivity(), info);
            }
            showUser();
        }

        @EventNotifyCenter.MessageHandler(message = 1283)
        public void onProfileRefreshed() {
            showUser();
        }
    };

    public static ProfileFragment newInstance(boolean home, long userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HOME, home);
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle(getString(R.string.home_tab_profile));
        // Inflated against listView with attach false, so it gets list layout parameters and is
        // attached only by addHeaderView below.
        header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_profile_header, listView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed in, the header is only a label and a tap on it does nothing.
                if (!UserManager.getInstance().isLogin()) {
                    AppHelper.openLogin(getActivity());
                }
            }
        });
        listView.addHeaderView(header);
        // Each check row starts from its stored value and writes back on every change, so the
        // settings need no save step.
        addCheckRow(R.string.profile_virtual_install,
                PreferenceHelper.getInstance().getBoolean("virtual_install_checked", false))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        PreferenceHelper.getInstance().putBoolean("virtual_install_checked", checked);
                    }
                });
        addCheckRow(R.string.profile_delete_apk, AppSettings.getInstance().isDeleteInstalledApk())
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        AppSettings.getInstance().setDeleteInstalledApk(checked);
                    }
                });
        // Starts empty; showUser fills it on the first onResume, which runs after this method.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_text_row);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes list position 0, so the adapter rows start at 1; position 3
                // becomes row 2, ROW_TAGS.
                openRow(position - listView.getHeaderViewsCount());
            }
        });
        EventNotifyCenter.add(ModuleEvents.class, callback);
    }

    @Override
    public void onDestroyView() {
        EventNotifyCenter.remove(callback);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the page, including from the editors started below.
        showUser();
    }

    private CheckBox addCheckRow(int text, boolean checked) {
        CheckBox row = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.item_check_row, listView, false);
        row.setText(text);
        row.setChecked(checked);
        listView.addFooterView(row);
        return row;
    }

    /**
     * Rebuilds the rows from the current login state. It must run after onViewCreated has set
     * header and adapter.
     */
    private void showUser() {
        // Cleared first because the method runs repeatedly; without it each call would append
        // another seven rows.
        adapter.clear();
        // Signed out, the list stays empty and the header asks the user to log in.
        if (!UserManager.getInstance().isLogin()) {
            header.setText(R.string.profile_login);
            return;
        }
        LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
        header.setText(getString(R.string.profile_user, user.nick, user.level));
        adapter.add(getString(R.string.profile_row_value, getString(R.string.profile_signature), signature(user)));
        adapter.add(getString(R.string.profile_row_value, getString(R.string.profile_nick), user.nick));
        // Before the tag editor has returned anything, the row shows only its title.
        adapter.add(tags == null ? getString(R.string.profile_tags)
                : getString(R.string.profile_row_value, getString(R.string.profile_tags), tags));
        // No space shows just the title; a space with id 0 shows the own-picture label, and any
        // other shows its title.
        adapter.add(user.space == null ? getString(R.string.profile_space)
                : getString(R.string.profile_row_value, getString(R.string.profile_space),
                        user.space.id == 0 ? getString(R.string.profile_space_own) : user.space.title));
        adapter.add(getString(R.string.profile_subscribe));
        adapter.add(getString(R.string.profile_upgrade));
        adapter.add(getString(R.string.profile_appeal));
    }

    /** The signature, or the placeholder that the signature editor takes for none. */
    private String signature(LoginUserInfo user) {
        return user.signature == null || user.signature.isEmpty()
                ? getString(R.string.personalized_signature) : user.signature;
    }

    /**
     * The row index doubles as the request code, which onActivityResult compares with the same
     * ROW_ constants.
     */
    private void openRow(int row) {
        LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
        if (row == ROW_SIGNATURE) {
            // The editor is given the placeholder when there is no signature, as signature()
            // returns it.
            startActivityForResult(new Intent(getActivity(), PersonalSignatureActivity.class)
                    .putExtra(PersonalSignatureActivity.TITLE, getString(R.string.profile_signature))
                    .putExtra(PersonalSignatureActivity.CONTENT, signature(user))
                    .putExtra(PersonalSignatureActivity.EXTRA_HINT, getString(R.string.personal_description))
                    .putExtra(PersonalSignatureActivity.EXTRA_MAX_LENGTH, SIGNATURE_MAX_LENGTH), row);
        } else if (row == ROW_NICK) {
            startActivityForResult(new Intent(getActivity(), NickEditActivity.class)
                    .putExtra(NickEditActivity.EXTRA_ORIGIN_NICK, user.nick), row);
        } else if (row == ROW_TAGS) {
            startActivityForResult(new Intent(getActivity(), LabelEditActivity.class), row);
        } else if (row == ROW_SPACE) {
            // Only the space is filled in; the profile built here is just the carrier for the
            // current background.
            ProfileInfo profile = new ProfileInfo();
            profile.space = user.space;
            startActivityForResult(new Intent(getActivity(), SpaceRecommendActivity.class)
                    .putExtra(SpaceRecommendActivity.PROFILE_INFO_EXTRA, profile), row);
        } else if (row == ROW_SUBSCRIBE) {
            // Subscribe, upgrade and appeal use plain startActivity, so they never come back
            // through onActivityResult.
            startActivity(new Intent(getActivity(), ResourceSubscribeActivity.class));
        } else if (row == ROW_UPGRADE) {
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        } else if (row == ROW_APPEAL) {
            startActivity(new Intent(getActivity(), UserAppealActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ROW_SPACE) {
            // An own picture closes the screen with RESULT_OK; a preset is set while it stays open. Either way the
            // background shown is asked for again.
            ProfileManager.getInstance().refreshProfile();
        } else if (resultCode == Activity.RESULT_OK) {
            LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
            // Every editor answers under "RESULT_STRING".
            String result = data.getStringExtra("RESULT_STRING");
            if (requestCode == ROW_SIGNATURE) {
                // The nick is sent unchanged with the new signature, so only the signature
                // changes; the nick branch below does the reverse.
                ProfileManager.getInstance().updateProfile(user.nick, result);
            } else if (requestCode == ROW_NICK) {
                ProfileManager.getInstance().updateProfile(result, user.signature);
            } else if (requestCode == ROW_TAGS) {
                // Tags are kept only in this field and go nowhere else, so a new fragment instance
                // starts again at null.
                tags = result;
                showUser();
            }
        }
    }
}
