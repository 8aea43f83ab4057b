/*
 * Builds a form in code with one label and one field per key, each filled from PreferenceHelper or
 * from the defaults; onPause writes every field back.
 */
package com.welvavan.ui.recorder;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.PreferenceHelper;

/** Debug builds: the recorder's settings, saved when the screen closes and read when the camera reopens. */
public class RecorderParamActivity extends HTBaseThemeActivity {
    /**
     * KEYS and DEFAULTS pair up by index: index 0 is text and the rest are whole numbers.
     */
    private static final String[] KEYS = {"output_size", "frame_rate", "global_quality", "bit_rate"};
    private static final String[] DEFAULTS = {"320-180", "30", "2", "10000000"};
    private final EditText[] fields = new EditText[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        for (int i = 0; i < KEYS.length; i++) {
            TextView label = new TextView(this);
            label.setText(KEYS[i]);
            form.addView(label);
            fields[i] = new EditText(this);
            // Index 0 is the only text field; the others accept digits only.
            boolean number = i > 0;
            fields[i].setInputType(number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            // Numeric defaults are parsed from DEFAULTS, so each of them must stay a valid int.
            fields[i].setText(number ? String.valueOf(prefs.getInt(KEYS[i], Integer.parseInt(DEFAULTS[i])))
                    : prefs.getString(KEYS[i], DEFAULTS[i]));
            form.addView(fields[i]);
        }
        setContentView(form);
    }

    @Override
    protected void onPause() {
        // Saved in onPause, so the values are stored whenever the screen leaves the front and not
        // only when it is destroyed.
        super.onPause();
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.putString(KEYS[0], fields[0].getText().toString());
        for (int i = 1; i < KEYS.length; i++) {
            try {
                prefs.putInt(KEYS[i], Integer.parseInt(fields[i].getText().toString()));
            } catch (NumberFormatException e) {
                // An empty or too large entry removes the key, so the default shows next time:
                // clearing frame_rate brings back 30.
                prefs.remove(KEYS[i]);
            }
        }
    }
}
