/*
 * Shows the user's sign-in status and the sign-in rules, and offers a paid make-up sign-in when
 * days were missed. onCreate registers the callback handler, sends the sign-in info request and
 * the rules request, and shows the loading state. The replies arrive as events on the handler's
 * methods, and the page content is revealed only after both have succeeded. The two success paths
 * share the hasReceivedInfo flag: the first success sets it, and the second success calls
 * showContent. A make-up sign-in is confirmed in a dialog, and its reply rewrites the status line
 * through showContinueDays.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.data.topic.UserSignInInfo;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.base.LoadingState;
import com.welvavan.widget.dialog.standard.MultiChoiceDialog;
import com.simple.colorful.d;

public class SignInRuleActivity extends HTBaseLoadingActivity {

    protected TextView messageUpView;
    protected TextView messageDownView;
    protected TextView supplementView;
    protected LinearLayout ruleContainer;
    private Activity activity;
    /**
     * Shared by both reply handlers and cleared by onReload and by a failure while still loading,
     * so a success from an earlier round cannot count toward the next one.
     */
    private boolean hasReceivedInfo = false; // 签到信息和签到规则都成功返回后才显示内容

    //创建接受数据的监听器
    private CallbackHandler callbackHandler = new CallbackHandler() {
        //签到信息到达，更新UI
        @EventNotifyCenter.MessageHandler(message = 9619)
        public void onRecvUserSignInInfo(UserSignInInfo info) {
            // A null reply or one not marked successful goes to the failure branch below.
            if (info != null && info.isSucc()) {
                // The status text is bound at once, even though the page may stay in the loading
                // state until the rules reply also arrives.
                showSignInInfo(info);
                //另一个请求已返回时显示内容，否则先记下本次返回
                if (hasReceivedInfo) {
                    showContent();
                } else {
                    hasReceivedInfo = true;
                }
            } else {
                //仍在加载状态时显示加载失败，并重置返回标记
                if (getLoadingState() == LoadingState.LOADING) {
                    showLoadFailed();
                    hasReceivedInfo = false;
                }
                if (info != null)
                    AppHelper.showErrorToast(activity, info.msg);
            }
        }

        //签到规则到达，更新UI
        @EventNotifyCenter.MessageHandler(message = 9620)
        public void onRecvSignInRuleInfo(SignInRuleIntroduce info) {
            // The rules reply uses the same two-step flag as the info reply, so either request may
            // finish first.
            if (info != null && info.isSucc()) {
                //另一个请求已返回时显示内容，否则先记下本次返回
                if (hasReceivedInfo) {
                    showContent();
                } else {
                    hasReceivedInfo = true;
                }
                showSignInRules(info);
            } else {
                //仍在加载状态时显示加载失败，并重置返回标记
                if (getLoadingState() == LoadingState.LOADING) {
                    showLoadFailed();
                    hasReceivedInfo = false;
                }
                if (info != null)
                    AppHelper.showErrorToast(activity, info.msg);
            }
        }

        //补签信息成功，显示信息
        @EventNotifyCenter.MessageHandler(message = 9621)
        public void onRecvSupplementSignInInfo(UserSupplementSignIn info) {
            // On success the missed-days text and the make-up button are replaced by the new
            // consecutive-day count from this reply.
            if (info != null && info.isSucc()) {
                AppHelper.showToast(activity, info.msg);
                showContinueDays(info.continueDays);
            } else {
                if (info != null) {
                    AppHelper.showErrorToast(activity, info.msg);
                } else {
                    // A null reply has no message to show, so a fixed network-error text is used
                    // instead.
                    AppHelper.showErrorToast(activity, "补签失败，网络异常");
                }
            }
        }
    };

    //##################################程序入口############################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_sign_in_rule);
        activity = this;
        //注册监听器
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        //创建标题栏
        initTitleBar();
        //调用获取控件指针
        findViews();
        //发送请求获取消息，消息成功后由监听器更新UI
        requestSignInData();

        // The loading state is the one the reply handlers check with getLoadingState before
        // showing the failed view.
        showLoading();
    }

    private void initTitleBar() {
        titleBackView.setVisibility(View.VISIBLE);
        titleRightIcon.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE); //标题
        titleTextView.setText("签到规则");
    }

    //获取控件指针
    private void findViews() {
        messageUpView = (TextView) findViewById(AppResources.IdRes.tv_user_sign_in_message_up);
        messageDownView = (TextView) findViewById(AppResources.IdRes.tv_user_sign_in_message_down);
        supplementView = (TextView) findViewById(AppResources.IdRes.tv_supplement_sign_in);
        ruleContainer = (LinearLayout) findViewById(AppResources.IdRes.ll_sign_in_rule_view);
    }

    //获取签到信息数据
    private void requestSignInData() {
        //发送请求获取消息
        TopicRequestManager.getInstance().requestUserSignInInfo();
        // Two independent requests; their replies come back as separate events, and the order is
        // not fixed.
        TopicRequestManager.getInstance().requestSignInRule();
    }

    //根据用户签到信息更新UI内容
    private void showSignInInfo(UserSignInInfo info) {
        //出现漏签信息，显示漏签信息
        if (info.cutDays != 0) {
            //显示补签控件
            supplementView.setVisibility(View.VISIBLE);
            supplementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the cost from this reply, so the dialog shows the price of the latest
                    // info received.
                    showSupplementDialog(info.payCredits);
                }
            });
            messageDownView.setVisibility(View.VISIBLE);
            StringBuilder textUp = new StringBuilder("漏签 ");
            // Each Pair records the start and end of a number before it is appended, so the spans
            // cover only its digits. For example, with cutDays 2 and payCredits 50, "漏签 " has
            // length 3, so pair1 is (3, 4). The text then reaches length 11, so pair2 is (11, 13).
            Pair<Integer, Integer> pair1 =
                    new Pair<>(textUp.length(), textUp.length() + String.valueOf(info.cutDays).length());
            textUp.append(String.valueOf(info.cutDays) + " 天，可使用 ");
            Pair<Integer, Integer> pair2 =
                    new Pair<>(textUp.length(), textUp.length() + String.valueOf(info.payCredits).length());
            textUp.append(String.valueOf(info.payCredits) + " 葫芦进行补签");
            Spannable spannable = new SpannableStringBuilder(textUp);
            spannable.setSpan(new ForegroundColorSpan(
                    activity.getResources().getColor(AppResources.ColorRes.color_primary_green)), pair1.first, pair1.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same 1.18x enlargement is applied to every highlighted number on this page.
            spannable.setSpan(new RelativeSizeSpan(1.18f), pair1.first, pair1.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(
                            activity.getResources().getColor(AppResources.ColorRes.supplement_sign_in_pay_hulu)), pair2.first,
                    pair2.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.18f), pair2.first, pair2.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageUpView.setText(spannable);
            StringBuilder textDown = new StringBuilder("补签后将升为连续签到 ");
            // "补签后将升为连续签到 " is 11 characters, so afterComplete 15 gives the span (11, 13).
            Pair<Integer, Integer> pair3 =
                    new Pair<>(textDown.length(), textDown.length() + String.valueOf(info.afterComplete).length());
            textDown.append(String.valueOf(info.afterComplete) + " 天");
            Spannable spannable2 = new SpannableStringBuilder(textDown);
            spannable2.setSpan(new ForegroundColorSpan(
                    activity.getResources().getColor(AppResources.ColorRes.color_primary_green)), pair3.first, pair3.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable2.setSpan(new RelativeSizeSpan(1.18f), pair3.first, pair3.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageDownView.setText(spannable2);
        } else {
            showContinueDays(info.continueDays);
        }
    }

    /**
     * Used both when no days are missing and after a successful make-up sign-in, so it always
     * hides the make-up line and button.
     */
    private void showContinueDays(int continueDays) {
        //关闭补签控件
        messageDownView.setVisibility(View.GONE);
        supplementView.setVisibility(View.GONE);
        StringBuilder textUp = new StringBuilder("您已连续签到 ");
        // "您已连续签到 " is 7 characters, so continueDays 12 is highlighted over (7, 9).
        Pair<Integer, Integer> pair =
                new Pair<>(textUp.length(), textUp.length() + String.valueOf(continueDays).length());
        textUp.append(String.valueOf(continueDays) + " 天，请继续保持！");
        Spannable spannable = new SpannableStringBuilder(textUp);
        spannable.setSpan(new ForegroundColorSpan(
                        activity.getResources().getColor(AppResources.ColorRes.color_primary_green)), pair.first, pair.second,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.18f), pair.first, pair.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageUpView.setText(spannable);
    }

    //显示签到规则
    private void showSignInRules(SignInRuleIntroduce info) {
        // Builds one section view per rule group and adds each section's content lines to its
        // ll_sign_in_rule_item list, in place of the sections of an earlier response.
        ruleContainer.removeAllViews();
        // Sections, items and content strings are nested lists. Each content string becomes its
        // own row inside its section.
        for (int i = 0; i < info.rules.size(); i++) {
            SignInRuleIntroduce.Section section = info.rules.get(i);
            View sectionView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.include_sign_in_rule, null);
            // The divider is shown only above the second and later sections, so nothing is drawn
            // above the first one.
            if (i != 0) {
                sectionView.findViewById(AppResources.IdRes.view_split_line).setVisibility(View.VISIBLE);
            }
            TextView tvTitle = (TextView) sectionView.findViewById(AppResources.IdRes.tv_sign_in_rule_title);
            tvTitle.setText(section.title);
            LinearLayout signInRuleItemView = (LinearLayout) sectionView.findViewById(AppResources.IdRes.ll_sign_in_rule_item);
            for (int j = 0; j < section.item.size(); j++) {
                SignInRuleIntroduce.SectionItem sectionItem = section.item.get(j);
                for (int k = 0; k < sectionItem.itemContent.size(); k++) {
                    View itemView = LayoutInflater.from(activity)
                            .inflate(AppResources.LayoutRes.include_sign_in_rule_item, null);
                    TextView itemName = (TextView) itemView.findViewById(AppResources.IdRes.tv_sign_in_rule_item_name);
                    itemName.setText(sectionItem.itemName);
                    TextView itemContent = (TextView) itemView.findViewById(AppResources.IdRes.tv_sign_in_rule_item_content);
                    itemContent.setText(sectionItem.itemContent.get(k));
                    // For an item with three content strings, three rows are added and the name is
                    // visible only on the first. INVISIBLE keeps its space, so the content column
                    // stays aligned.
                    if (k != 0) {
                        itemName.setVisibility(View.INVISIBLE);
                    }
                    signInRuleItemView.addView(itemView);
                }
            }
            ruleContainer.addView(sectionView);
        }
    }

    //显示补签对话框
    private void showSupplementDialog(final int payHulu) {
        MultiChoiceDialog dialog = new MultiChoiceDialog(activity);
        dialog.setTitleText(activity.getString(AppResources.StringRes.supplement_sign_in));
        dialog.setTitleColor(d.getColor(activity, AppResources.AttrRes.textColorGreen));
        // The cost is formatted as a whole number, for example 50 gives "确定消耗50葫芦进行补签吗？".
        dialog.setMessage(String.format("确定消耗%d葫芦进行补签吗？", payHulu));
        dialog.setLeftChoiceText(activity.getString(AppResources.StringRes.cancel));
        dialog.setRightChoiceText(activity.getString(AppResources.StringRes.confirm));
        dialog.setRightChoiceColor(d.getColor(activity, AppResources.AttrRes.textColorGreen));
        dialog.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
            }

            // This dialog offers only the left and right choices, so the centre callback has no
            // action.
            @Override
            public void onCenterChoice() {

            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                // The result comes back to the make-up handler in callbackHandler, which shows a
                // toast and updates the status line.
                TopicRequestManager.getInstance().requestSupplementSignIn();
            }
        });
        dialog.showDialog();
    }

    //重新加载时再次请求数据
    @Override
    protected void onReload() {
        super.onReload();
        // Both requests are sent again, and the content is revealed again through the same two
        // handlers, once both of these replies have arrived.
        hasReceivedInfo = false;
        requestSignInData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops reply events from reaching this activity after it is destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }
}
