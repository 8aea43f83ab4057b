/*
 * Collects an account appeal form (nickname, job, city, register year-month and a reason) and
 * submits it through FeedbackModule.requestUserAppeal. The instance initializer builds the year
 * and month labels and the result handler before onCreate runs. onCreate registers that handler
 * with EventNotifyCenter, and onDestroy removes it. The picker dialog writes selectedYear and
 * selectedMonth, and on confirm fills the register-time text that submitAppeal later reads and
 * validates. A TextWatcher keeps the reason counter current as the user types.
 */
package com.welvavan.ui.other;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.feedback.FeedbackModule;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.DateUtil;
import com.welvavan.widget.textview.ScrollEditText;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class UserAppealActivity extends HTBaseActivity {
    private static final String TAG = "UserAppealActivity";

    /**
     * The toasts in submitAppeal spell out 10, 30 and 500 in their own text, so changing a limit
     * here also means changing those messages.
     */
    private static final int MAX_REASON_LENGTH = 500;    //理由最大长度限制
    private static final int MIN_REASON_LENGTH = 10;    //理由最小长度限制
    private static final int MAX_TEXT_LENGTH = 30;    //昵称，职务，城市最大输入长度

    private TextView inputCountText;
    private EditText nickEdit;
    private EditText jobEdit;
    private EditText cityEdit;
    private TextView registerTimeText;
    private ScrollEditText reasonEdit;
    private View registerTimeLayout;

    /**
     * Filled once per instance by the initializer below. Labels keep their 年/月 suffix for display,
     * and the picker code strips it before storing a selection.
     */
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();

    private Context mContext;

    /**
     * Hold bare digits such as "2014" and "1" (or "01" after confirm). showTimePicker resets them
     * to the first list entries each time it opens.
     */
    private String selectedYear;
    private String selectedMonth;

    private CallbackHandler notifyHandler;

    {
        // The list runs from 2014 to the later of the current year and 2017, so it holds
        // currentYear - 2014 + 1 entries. It always reaches at least 2017, even if the clock
        // reports an earlier year.
        int currentYear = DateUtil.getYear(System.currentTimeMillis());
        int beginYear = 2014;
        if (2017 > currentYear) {    //至少添加到2017年
            for (int year = beginYear; year <= 2017; year++) {
                yearList.add(year + "年");
            }
        } else {
            for (int year = beginYear; year <= currentYear; year++) {
                yearList.add(year + "年");
            }
        }

        // Produces "1月" through "12月", so position 0 is January.
        for (int month = 1; month <= 12; month++) {
            monthList.add(month + "月");
        }

        // Created in the initializer so that it already exists when onCreate registers it. The
        // annotation binds onReceAppealResult to message 1797 of ModuleEvents.
        notifyHandler = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 1797)
            public void onReceAppealResult(boolean succ, SimpleBaseInfo info) {
                // Three outcomes. On success it shows the server text, or a default when msg is
                // empty, refreshes the profile only for a logged-in user, and closes the screen.
                // When info is present but not successful, it toasts info.msg. A null info gets a
                // generic retry toast.
                if (succ && info != null && info.isSucc()) {
                    AppHelper.showToast(mContext, CollectionUtils.isEmpty(info.msg) ? "提交成功" : info.msg);
                    if (UserManager.getInstance().isLogin()) {
                        ProfileManager.getInstance().refreshProfile();
                    }
                    finish();
                } else if (info != null) {
                    AppHelper.showToast(mContext, info.msg);
                } else {
                    AppHelper.showToast(mContext, "提交失败，请重试");
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_user_appeal);
        // Must be set before initTitleBar, which reads strings through mContext, and before any
        // handler callback can toast with it.
        mContext = this;
        // Paired with the remove in onDestroy. Without that removal the notify center would keep
        // calling into a finished activity.
        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);
        initTitleBar();
        bindViews();
        setListeners();
        // Runs after bindViews because it needs inputCountText. The TextWatcher only fires on
        // edits, so this call supplies the initial "0/500".
        resetInputCount();
    }

    private void initTitleBar() {
        titleRightIcon.setVisibility(View.GONE);
        titleFilterView.setVisibility(View.GONE);
        setBackText(mContext.getString(AppResources.StringRes.back));

        titleRightButton.setVisibility(View.VISIBLE);
        // The right title button is the only path to submitAppeal.
        titleRightButton.setText(AppResources.StringRes.submit);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAppeal();
            }
        });
    }

    private void bindViews() {
        nickEdit = (EditText) findViewById(AppResources.IdRes.edt_nick);
        jobEdit = (EditText) findViewById(AppResources.IdRes.edt_job);
        cityEdit = (EditText) findViewById(AppResources.IdRes.edt_city);
        reasonEdit = (ScrollEditText) findViewById(AppResources.IdRes.edt_reason);
        registerTimeText = (TextView) findViewById(AppResources.IdRes.tv_user_register_time);
        inputCountText = (TextView) findViewById(AppResources.IdRes.tv_left_input_count);
        registerTimeLayout = findViewById(AppResources.IdRes.rly_user_register_time);
    }

    private void setListeners() {
        registerTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over the maximum. For example, 12 typed characters show
                // "12/500". The limit itself is checked only in submitAppeal.
                String text = String.valueOf(s.length()) + "/" + String.valueOf(MAX_REASON_LENGTH);
                inputCountText.setText(text);
            }
        });
        // Hides the soft keyboard via the decor view once the listeners are in place.
        ScreenUtils.hideKeyboard(getWindow().getDecorView());
    }

    private void showTimePicker() {
        // Each call inflates a fresh dialog view and wheel pair. The wheels therefore start at
        // position 0 rather than at the last confirmed value.
        View dialogRegisterView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes
                .dialog_appeal_time_choose, null);
        final LoadingDialog dialogManager = new LoadingDialog(mContext);
        TextView cancel = (TextView) dialogRegisterView.findViewById(AppResources.IdRes.tv_cancel);
        TextView confirm = (TextView) dialogRegisterView.findViewById(AppResources.IdRes
                .tv_confirm);
        WheelPicker wheelYear = (WheelPicker) dialogRegisterView.findViewById(AppResources
                .IdRes.wheel_picker_year);
        WheelPicker wheelMonth = (WheelPicker) dialogRegisterView.findViewById(AppResources
                .IdRes.wheel_picker_month);

        wheelYear.setData(yearList);
        wheelYear.setSelectedItemPosition(0);
        wheelMonth.setData(monthList);
        wheelMonth.setSelectedItemPosition(0);

        // Matches the wheels' initial position 0. Confirming without scrolling yields "2014" and
        // "1".
        selectedYear = yearList.get(0).replace("年", "");
        selectedMonth = monthList.get(0).replace("月", "");

        // One listener serves both wheels and tells them apart by view id. It strips the suffix so
        // that only digits are stored.
        WheelPicker.OnItemSelectedListener itemSelectedListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                int id = picker.getId();
                if (id == AppResources.IdRes.wheel_picker_year) {
                    selectedYear = ((String)data).replace("年", "");
                } else if (id == AppResources.IdRes.wheel_picker_month){
                    selectedMonth = ((String)data).replace("月", "");
                }
            }
        };

        wheelYear.setOnItemSelectedListener(itemSelectedListener);
        wheelMonth.setOnItemSelectedListener(itemSelectedListener);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pads one-digit months, so "3" becomes "03" and the text reads "2014-03". A month
                // that is already padded is left as is.
                if (selectedMonth.length() == 1) {
                    selectedMonth = "0" + selectedMonth;
                }

                registerTimeText.setText(selectedYear + "-" + selectedMonth);
                dialogManager.dismiss();
            }
        });

        dialogManager.showCustomView(dialogRegisterView);
    }

    private void resetInputCount() {
        String text = String.valueOf(0) + "/" + String.valueOf(MAX_REASON_LENGTH);
        inputCountText.setText(text);
    }

    private void submitAppeal() {
        String nick = nickEdit.getText().toString();
        String job = jobEdit.getText().toString();
        String city = cityEdit.getText().toString();
        // Read back from the TextView that the picker's confirm button fills. The empty check
        // below is what forces the user to pick a time.
        String registerTime = registerTimeText.getText().toString();
        String reason = reasonEdit.getText().toString();

        // Checks run in a fixed order: nickname, job, city, register time, then reason. Only the
        // first failure is toasted, and nothing is sent. Lengths are String.length() values. For
        // example, a 9-character reason fails the minimum, and a 501-character reason fails the
        // maximum.
        if (CollectionUtils.isEmpty(nick)) {
            AppHelper.showToast(mContext, "昵称不能为空");
        } else if (!CollectionUtils.isEmpty(nick) && nick.length() > MAX_TEXT_LENGTH) {
            AppHelper.showToast(mContext, "昵称长度不能超过30个字");
        } else if (CollectionUtils.isEmpty(job)) {
            AppHelper.showToast(mContext, "职务不能为空");
        } else if (!CollectionUtils.isEmpty(job) && job.length() > MAX_TEXT_LENGTH) {
            AppHelper.showToast(mContext, "职务长度不能超过30个字");

        } else if (CollectionUtils.isEmpty(city)) {
            AppHelper.showToast(mContext, "城市不能为空");
        } else if (!CollectionUtils.isEmpty(city) && city.length() > MAX_TEXT_LENGTH) {
            AppHelper.showToast(mContext, "城市长度不能超过30个字");
        } else if (CollectionUtils.isEmpty(registerTime)) {
            AppHelper.showToast(mContext, "请选择注册时间");
        } else if (CollectionUtils.isEmpty(reason) || reason.length() < MIN_REASON_LENGTH) {
            AppHelper.showToast(mContext, "理由不能少于10个字");
        } else if (!CollectionUtils.isEmpty(reason) && reason.length() > MAX_REASON_LENGTH) {
            AppHelper.showToast(mContext, "理由不能多于500个字");
        } else {
            // Only reached when every check passes. This method does not handle the reply. Closing
            // the screen on success is done in notifyHandler.
            FeedbackModule.getInstance().requestUserAppeal(nick, job, city, registerTime, reason);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in onCreate.
        EventNotifyCenter.remove(notifyHandler);
    }
}
