/*
 * Edits a nickname. The current nickname is read from EXTRA_ORIGIN_NICK and shown in an EditText,
 * with a clear button that is visible only while the trimmed text is non-empty. Save runs
 * validateNick and, on success, returns the text as RESULT_STRING with RESULT_OK. The title back
 * button, the back key and a left-edge swipe all log the same back event.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;

public class NickEditActivity extends HTBaseActivity {

    private EditText nickEdit;
    private ImageView clearButton;

    /**
     * Intent extra key holding the nickname to start with.
     */
    public final static String EXTRA_ORIGIN_NICK = "ORIGIN_NICK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_edit);

        Intent intent = getIntent();
        String originNick = intent.getStringExtra(EXTRA_ORIGIN_NICK);

        setupTitleBar();
        initViews(originNick);
    }

    private void setupTitleBar() {

        titleFilterView.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.GONE);
        setTitleText("昵称");

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("click_nickname_edit_back");
                finish();
            }
        });

        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.save);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed text is validated and returned exactly as typed, so surrounding
                // spaces stay in the result.
                String newNick = nickEdit.getText().toString();
                if (validateNick(newNick)) {
                    Analytics.getInstance().logEvent("click_nickname_edit_save");
                    Intent i = new Intent();
                    i.putExtra("RESULT_STRING", newNick);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    private void initViews(String originNick) {
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the editable and its spans before setting the text to "", so no styled
                // spans remain from earlier input.
                nickEdit.getEditableText().clear();
                nickEdit.getEditableText().clearSpans();
                nickEdit.setText("");
            }
        });
        nickEdit = (EditText) findViewById(R.id.nick_edit);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is shown only for non-blank text; INVISIBLE keeps its layout space,
                // so the field does not shift.
                String content = editable.toString().trim();
                if (content.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Set after the watcher is attached, so the starting nickname already decides whether the
        // clear button shows.
        nickEdit.setText(originNick);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                if (edgeFlag == SwipeBackLayout.EDGE_LEFT) {
                    Analytics.getInstance().logEvent("click_nickname_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }
        });
    }

    /**
     * Length is checked on the trimmed text and must be from 2 to 8 characters. The regex is then
     * applied to the untrimmed text and needs a first character that is a digit, an ASCII letter
     * or in the range U+4E00 to U+9FA5, followed by at least one more character. For example, "ab"
     * passes; " ab" passes the length check (trimmed length 2) but fails the regex on its leading
     * space. Each failure shows its own toast and returns false.
     */
    private boolean validateNick(String nick) {
        boolean valid = false;
        if (nick.trim().length() < 2) {
            AppHelper.showToast(this, "昵称不能小于2个字符");
        } else if (nick.trim().length() > 8) {
            AppHelper.showToast(this, "昵称不能大于8个字符");
        } else {
            String regx = "[0-9a-zA-Z\u4e00-\u9fa5].+";
            if (!nick.matches(regx)) {
                AppHelper.showToast(this, "昵称第一个字符不能为符号，表情。");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logEvent("click_nickname_edit_back");
        finish();
    }
}
