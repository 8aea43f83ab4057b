/*
 * Holds the selection list and the limit, both taken from the intent. The fragment it adds reads
 * both and reports each pick or unpick back, and the done button's label counts the picks against
 * the limit. Finishing, from the button or from the fragment, returns the list under the same
 * extra key it came in on, so a caller can pass an earlier result back in.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseThemeActivity;

import java.util.ArrayList;

/**
 * The photo picker: the grid of the device's pictures and a done button. It answers RESULT_OK with the
 * chosen pictures, in the order they were picked.
 */
public class PictureChooserActivity extends HTBaseThemeActivity implements PictureChooserFragment.OnSelectionListener {
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";

    /**
     * Package-private so the fragment can read them; the selection list is the one object that the
     * fragment's adapter and the preview screen both work on.
     */
    int maxCount;
    ArrayList<PictureUnit> selection;
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_chooser);
        // Nine when the caller gives no limit.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        selection = getIntent().getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
        // Starts empty when the caller passes no earlier selection.
        if (selection == null) {
            selection = new ArrayList<>();
        }
        doneButton = (TextView) findViewById(R.id.picker_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        // On recreation the fragment manager restores the old fragment, so adding another would
        // stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PictureChooserFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, because picks can change while another screen is in front.
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.picker_done, selection.size(), maxCount));
    }

    void finishWithSelection() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_CURRENT_SELECTED, selection));
        finish();
    }

    @Override
    public void onPictureSelected(PictureUnit unit) {
        updateDoneButton();
    }

    @Override
    public void onPictureUnselected(PictureUnit unit) {
        updateDoneButton();
    }

    @Override
    public void onSelectionLimitReached(int max) {
        // The toast text is built from the limit that the fragment reports.
        AppHelper.showToast(this, String.format("最多选择%d张图片", max));
    }
}
