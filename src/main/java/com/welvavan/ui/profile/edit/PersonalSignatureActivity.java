/*
 * Edits a free-text field that may contain emoji. The caller supplies the title, the starting
 * content, the hint and a maximum length, and the content is shown only when it differs from two
 * placeholder strings. The emoji button toggles a face panel and hides the keyboard, while lifting
 * a finger on the text field hides the panel. A face click either deletes backwards or inserts the
 * emoji's text within maxLength and rebuilds the emoji spans. Save returns the plain text as
 * RESULT_STRING.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavan.Analytics;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.emoInput.FaceItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;

public class PersonalSignatureActivity extends HTBaseActivity implements View.OnTouchListener, FacePanelView.OnFaceClickListener {

    private static final String TAG = "PersonalSignatureActivity";
    private EditText contentEdit;
    private ImageView emotionButton;
    protected ThemedFacePanelView facePanel;

    public final static String EXTRA_HINT = "hint";
    public final static String EXTRA_MAX_LENGTH = "MAX_LENGTH";
    public final static String TITLE = "title";
    public final static String CONTENT = "content";
    /**
     * Read from EXTRA_MAX_LENGTH, defaulting to 0. The same number feeds the LengthFilter and the
     * limit on emoji insertion.
     */
    private int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_description);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        String content = intent.getStringExtra(CONTENT);
        String hint = intent.getStringExtra(EXTRA_HINT);
        maxLength = intent.getIntExtra(EXTRA_MAX_LENGTH, 0);

        setupTitleBar(title);
        initViews(content, hint);
    }

    private void setupTitleBar(String title) {
        titleFilterView.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.GONE);
        setTitleText(title);

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("click_signature_edit_back");
                finish();
            }
        });

        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.save);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("click_signature_edit_save");
                // toString keeps only the characters, so emoji come back as their text codes
                // rather than images.
                String result = contentEdit.getText().toString();
                Intent i = new Intent();
                i.putExtra("RESULT_STRING", result);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    private void initViews(String content, String hint) {
        contentEdit = (EditText) findViewById(R.id.content_text);
        contentEdit.setHint(hint);
        // Content equal to either placeholder resource is not copied in, so the field starts empty
        // and shows the hint. content must not be null here.
        if (!content.equals(getResources().getString(R.string.personalized_signature))
                && !content.equals(getResources().getString(R.string.personal_description))) {
            int w = ScreenUtils.dipToPx(this, 22);
            contentEdit.setText(EmojiManager.getInstance().buildSpannable(this, content, w, 0));
        }
        // Installed after the starting text is set, so that text is not cut by the filter; later
        // typing and setText calls are limited to maxLength.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        contentEdit.setOnTouchListener(this);
        emotionButton = (ImageView) findViewById(R.id.img_emotion);
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel and hides the keyboard in both cases, so the panel and the
                // keyboard do not compete for space.
                if (facePanel.getVisibility() == View.GONE) {
                    facePanel.setVisibility(View.VISIBLE);
                } else {
                    facePanel.setVisibility(View.GONE);
                }
                hideKeyboard();
            }
        });
        facePanel = (ThemedFacePanelView) findViewById(R.id.face_panel);
        facePanel.setOnFaceClickListener(this);
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                if (edgeFlag == SwipeBackLayout.EDGE_LEFT) {
                    Analytics.getInstance().logEvent("click_signature_edit_back");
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                facePanel.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    public void onFaceClick(FaceItem faceItem) {
        // Only emoji items are handled; face items of any other type are ignored.
        if (faceItem.type == FaceItem.FACE_TYPE.TYPE_EMOJI) {
            if ("[删除]".equals(faceItem.text)) {
                // The delete item imitates a hardware DEL press, so the text field itself removes
                // the character before the cursor.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
            } else {
                Logger.d("[Emoji Click]", faceItem.text);
                Logger.i(TAG, "faceItem.text length is " + faceItem.text.length());
                int start = contentEdit.getSelectionStart();
                String tmpContent = contentEdit.getText().toString();

                Logger.i(TAG, "text length is " + tmpContent.length());
                // Inserts only if the result still fits: with maxLength 30, text of length 28 and
                // an emoji code of length 4, the total of 32 is rejected.
                if (tmpContent.length() + faceItem.text.length() <= maxLength) {
                    contentEdit.getText().insert(start, faceItem.text);
                    tmpContent = contentEdit.getText().toString();
                    int w = ScreenUtils.dipToPx(this, 22);
                    // The whole text is parsed again into emoji spans, and setText replaces the
                    // content, which moves the cursor.
                    contentEdit.setText(EmojiManager.getInstance().buildSpannable(contentEdit.getContext(), tmpContent, w, 0));

                    // Puts the cursor just after the inserted code, capped at the text length so
                    // that setSelection stays in range.
                    start += faceItem.text.length();
                    start = Math.min(start, tmpContent.length());
                    contentEdit.setSelection(start);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logEvent("click_signature_edit_back");
        finish();
    }
}
