/*
 * Static helpers built on a context's display metrics and the input method service: one converts
 * dip to whole pixels, two report the screen size in pixels, and two hide the soft keyboard at
 * once or show it after a delay posted to the view.
 */
package com.welvavan.framework.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Screen metrics and unit conversion. */
public class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dip at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 rather than a truncated 27.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shows the keyboard for the view after delayMs, once it has focus. */
    public static void showKeyboard(final View view, int delayMs) {
        // The service lookup and show request run later on the view's message queue, so the view's
        // state is read only once the delay has passed; a delay of 0 still waits its turn in the
        // queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, delayMs);
    }
}
