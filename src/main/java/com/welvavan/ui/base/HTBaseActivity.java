/*
 * Every setContentView call puts the given layout under the shared title bar in a new vertical
 * root. It then looks up the title bar's views, adds a hidden filter view in the title's place,
 * and makes back finish the activity. The other methods change those views or cover the content,
 * so they need setContentView to have run first. Requests that use this activity as callback close
 * the message dialog when they end, and finish also closes it after onBeforeExit.
 */
package com.welvavan.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.widget.textview.FilterCheckedTextView;

/**
 * A themed activity with the app's title bar above its content: back, title (or a filter in its place) and
 * right-hand actions. As the callback of its requests it shows a message while one runs.
 */
public class HTBaseActivity extends HTBaseThemeActivity implements HttpCallback {
    protected View titleBackView;
    protected TextView titleRightButton;
    protected View titleRightIcon;
    protected View titleRightView;
    protected View titleBottomView;
    protected FilterCheckedTextView titleFilterView;
    protected TextView titleTextView;
    /** An image button in place of the back button; hidden until a screen shows it. */
    protected ImageButton headerImageButton;
    /**
     * Created on first use and reused for every message.
     */
    private LoadingDialog messageDialog;
    private View contentView;
    /**
     * Made on the first showBaseLoadingLayout call and reused after that.
     */
    private LoadingState baseLoading;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The title bar is inflated first, so it is child 0 and the content is child 1; this
        // assumes the bar's layout inflates to exactly one view.
        inflater.inflate(R.layout.include_title_bar, root, true);
        inflater.inflate(layoutResID, root, true);
        contentView = root.getChildAt(1);
        // The cast works because inflating into root gives the view LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Height 0 with weight 1 makes the content take all the height the bar leaves.
        params.height = 0;
        params.weight = 1;
        super.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Looked up only after the root is attached, since findViewById searches the window's
        // content.
        titleBackView = findViewById(R.id.title_back);
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleRightView = findViewById(R.id.title_right);
        titleRightIcon = findViewById(R.id.title_right_icon);
        titleRightButton = (TextView) findViewById(R.id.title_right_button);
        titleBottomView = findViewById(R.id.title_bottom);
        headerImageButton = (ImageButton) findViewById(R.id.header_image_button);
        titleFilterView = new FilterCheckedTextView(this);
        titleFilterView.setTextColor(titleTextView.getTextColors());
        // 17 is in scaled pixels, the unit setTextSize uses by default.
        titleFilterView.setTextSize(17);
        titleFilterView.setGravity(android.view.Gravity.CENTER);
        titleFilterView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This rule only takes effect if title_bar is a RelativeLayout.
        filterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((ViewGroup) findViewById(R.id.title_bar)).addView(titleFilterView, filterParams);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the finish override below, so onBeforeExit also runs on back.
                finish();
            }
        });
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    /** The back button's word. */
    public void setBackText(String text) {
        ((TextView) titleBackView).setText(text);
    }

    /** Shows or hides the busy cover of the content (its view "loading"). */
    public void showLoading(boolean show) {
        // The content layout must contain a view with id loading, or this throws.
        findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The busy cover's text (its view "progressTxt"). */
    public void setLoadingText(String text) {
        ((TextView) findViewById(R.id.progressTxt)).setText(text);
    }

    /** The filter in place of the title, or the title. */
    public void showTitleFilter(boolean show) {
        titleFilterView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The two views are toggled opposite each other, so exactly one shows.
        titleTextView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setBackEnabled(boolean enabled) {
        titleBackView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        titleRightButton.setEnabled(enabled);
    }

    /** A loading spinner over the content (laid over its root view), or the content again. */
    public void showBaseLoadingLayout(boolean show) {
        if (baseLoading == null) {
            // The content's root must be a ViewGroup. The retry task is empty because only LOADING
            // and CONTENT are set here.
            baseLoading = new LoadingState((ViewGroup) contentView, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        baseLoading.set(show ? LoadingState.LOADING : LoadingState.CONTENT);
    }

    /** A message with a spinner, shown until a request of this activity is done or fails. */
    public void showMessageDialog(String message) {
        if (messageDialog == null) {
            messageDialog = new LoadingDialog(this);
        }
        messageDialog.show(this, message);
    }

    @Override
    public void onRequestStart(HttpResponse response) {
    }

    @Override
    public void onRequestFail(HttpResponse response) {
        // Both failure and success close the dialog; onRequestStart leaves it as is.
        dismissMessageDialog();
    }

    @Override
    public void onRequestDone(HttpResponse response) {
        dismissMessageDialog();
    }

    private void dismissMessageDialog() {
        // Null when no message was ever shown.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    /** Called as the activity finishes. */
    protected void onBeforeExit() {
    }

    @Override
    public void finish() {
        // The subclass hook runs first, then the dialog is closed before the window goes, then the
        // real finish.
        onBeforeExit();
        dismissMessageDialog();
        super.finish();
    }
}
