/*
 * Builds an a_2 over each new view and lets subclasses add rules to it in applyTheme. It registers
 * with d until the view is destroyed. NY applies the stored builder again and then passes
 * d.getMode() to onThemeChanged.
 */
package com.welvavan.ui.base;

import android.os.Bundle;
import android.view.View;

import com.simple.colorful.a.a_2;
import com.simple.colorful.c;
import com.simple.colorful.d;

/** A fragment whose views follow the day/night mode through the rules it adds in {@link #applyTheme}. */
public class BaseThemeFragment extends BaseFragment implements c {
    private a_2 themeBuilder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        themeBuilder = new a_2(view);
        applyTheme(themeBuilder);
        d.register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered as the view goes, pairing with the register call in onViewCreated.
        d.unregister(this);
        super.onDestroyView();
    }

    @Override
    public a_2 b(a_2 builder) {
        // Any builder handed in goes through the same applyTheme rules.
        applyTheme(builder);
        return builder;
    }

    @Override
    public void NY() {
        // themeBuilder is only set in onViewCreated, so this relies on running after that.
        themeBuilder.apply();
        onThemeChanged(d.getMode());
    }

    protected void applyTheme(a_2 builder) {
    }

    protected void onThemeChanged(int mode) {
    }
}
