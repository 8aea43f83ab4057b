/*
 * Keeps a set of radio buttons mutually exclusive without a RadioGroup and reports each choice to
 * a callback. A choice can come from a click on a bound radio or from selectLanguage.
 */
package com.welvavan.widget;

import android.view.View;
import android.widget.RadioButton;

/** One of the language radios of an app share is chosen; its text is the language. */
public class LanguageSelector {
    public interface LanguageSelectorCallback {
        void onLanguageSelected(View view);
    }

    private final LanguageSelectorCallback callback;
    /**
     * Starts as an empty array, so selectLanguage before bindRadios returns false instead of
     * throwing.
     */
    private RadioButton[] radios = new RadioButton[0];
    private RadioButton selected;

    public LanguageSelector(LanguageSelectorCallback callback) {
        this.callback = callback;
    }

    public void bindRadios(RadioButton... buttons) {
        radios = buttons;
        // Each radio's click listener calls select, and select unchecks all the others.
        for (final RadioButton radio : radios) {
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(radio);
                }
            });
        }
    }

    /** The chosen radio, null before a choice. */
    public View getSelectedRadio() {
        return selected;
    }

    /** Chooses the radio whose text is the language; false when none is. */
    public boolean selectLanguage(String language) {
        for (RadioButton radio : radios) {
            // The comparison is exact and case-sensitive, and the first radio whose text matches
            // wins.
            if (radio.getText().toString().equals(language)) {
                select(radio);
                return true;
            }
        }
        return false;
    }

    private void select(RadioButton radio) {
        selected = radio;
        for (RadioButton other : radios) {
            // The exclusivity is kept here because the radios need not share a RadioGroup.
            other.setChecked(other == radio);
        }
        // Fires on every selection, including re-choosing the current radio and a choice made
        // through selectLanguage. The callback must not be null.
        callback.onLanguageSelected(radio);
    }
}
