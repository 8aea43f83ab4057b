package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.UserManager;
import com.welvavan.ui.base.HomePageFragment;

/** A user's page: the signed-in user's own ("me") on the home screen, or another user's by id. */
public class ProfileFragment extends HomePageFragment {
    private static final String ARG_HOME = "home";
    private static final String ARG_USER_ID = "userId";

    private TextView header;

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
        header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_profile_header, listView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogin()) {
                    AppHelper.openLogin(getActivity());
                }
            }
        });
        listView.addHeaderView(header);
        // a list shows its header only once it has an adapter
        listView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLogin()) {
            LoginUserInfo user = UserManager.getInstance().getLoginUserInfo();
            header.setText(getString(R.string.profile_user, user.nick, user.level));
        } else {
            header.setText(R.string.profile_login);
        }
    }
}
