/*
 * Shows the title bar's right button as Save. A tap reads the field and returns the trimmed title
 * to the caller, or keeps the screen open with a toast when the title is blank.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A tag of the user's own: its title comes back as RESULT_OK with "custom_label". */
public class CustomLabelActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_label);
        setTitleText(getString(R.string.label_add_custom));
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.save);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a title of only spaces counts as empty.
                String title = ((EditText) findViewById(R.id.custom_label_edit)).getText().toString().trim();
                if (title.isEmpty()) {
                    AppHelper.showToast(CustomLabelActivity.this, getString(R.string.label_empty));
                    return;
                }
                // The key is LabelEditActivity's constant, so the receiver reads the title under
                // the same name.
                setResult(RESULT_OK, new Intent().putExtra(LabelEditActivity.EXTRA_CUSTOM_LABEL, title));
                finish();
            }
        });
    }
}
