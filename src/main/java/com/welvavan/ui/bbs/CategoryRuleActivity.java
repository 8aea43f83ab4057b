/*
 * Shows a fixed title and a rule text formatted with the category id from the intent, using the
 * shared text-page layout.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** A forum category's rule page (extra "cat_id"). */
public class CategoryRuleActivity extends HTBaseActivity {
    /**
     * Read with getLongExtra and a default of 0, so a missing extra, or one that is not a long, is
     * formatted as 0.
     */
    public static final String EXTRA_CAT_ID = "cat_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitleText(getString(R.string.category_rule_title));
        ((TextView) findViewById(R.id.tv_content)).setText(
                getString(R.string.category_rule_text, getIntent().getLongExtra(EXTRA_CAT_ID, 0)));
    }
}
