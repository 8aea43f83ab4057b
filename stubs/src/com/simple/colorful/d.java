/*
 * Stand-in for the Colorful theme library (com.simple.colorful), written for this app: the day and
 * night modes, theme attributes resolved against the current mode's theme, and the switch between modes
 * that re-applies the registered builders. Only the members the app calls.
 */
package com.simple.colorful;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class d {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    private static final String PREFS = "colorful";
    private static final String KEY_MODE = "theme_mode";

    private static SharedPreferences prefs;
    private static int mode = MODE_DAY;
    private static int[] themes = new int[2];
    private static int[] dialogThemes = new int[2];
    private static final List<WeakReference<c>> themeables = new ArrayList<>();

    /** Sets the day and night themes of activities and dialogs, and reads the saved mode. */
    public static void init(Context context, int dayTheme, int nightTheme, int dayDialogTheme, int nightDialogTheme) {
        themes = new int[]{dayTheme, nightTheme};
        dialogThemes = new int[]{dayDialogTheme, nightDialogTheme};
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mode = prefs.getInt(KEY_MODE, MODE_DAY);
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isDayMode() {
        return mode == MODE_DAY;
    }

    /** The activity theme of the current mode. */
    public static int getTheme() {
        return themes[mode];
    }

    /** The dialog theme of the current mode. */
    public static int avY() {
        return dialogThemes[mode];
    }

    /** Switches day and night, saves the choice and tells every registered themeable. */
    public static void setMode(int newMode) {
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        if (prefs != null) {
            prefs.edit().putInt(KEY_MODE, mode).apply();
        }
        List<c> live = new ArrayList<>();
        synchronized (themeables) {
            for (int i = themeables.size() - 1; i >= 0; i--) {
                c themeable = themeables.get(i).get();
                if (themeable == null) {
                    themeables.remove(i);
                } else {
                    live.add(0, themeable);
                }
            }
        }
        for (c themeable : live) {
            themeable.NY();
        }
    }

    public static void register(c themeable) {
        synchronized (themeables) {
            themeables.add(new WeakReference<>(themeable));
        }
    }

    public static void unregister(c themeable) {
        synchronized (themeables) {
            for (int i = themeables.size() - 1; i >= 0; i--) {
                c item = themeables.get(i).get();
                if (item == null || item == themeable) {
                    themeables.remove(i);
                }
            }
        }
    }

    /** A colour, from a theme attribute or a colour resource. */
    public static int getColor(Context context, int id) {
        if (isAttr(context, id)) {
            TypedArray a = context.obtainStyledAttributes(new int[]{id});
            try {
                return a.getColor(0, 0);
            } finally {
                a.recycle();
            }
        }
        return context.getResources().getColor(id, context.getTheme());
    }

    /** The colour list (colours by view state) a theme attribute names. */
    public static ColorStateList getColorStateList(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /** The drawable a theme attribute names. */
    public static Drawable w(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /** The whole number a theme attribute holds. */
    public static int z(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getInt(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The colour resource id a theme attribute names. */
    public static int x(Context context, int attr) {
        return y(context, attr);
    }

    /** The resource id a theme attribute names. */
    public static int y(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    static boolean isAttr(Context context, int id) {
        try {
            return "attr".equals(context.getResources().getResourceTypeName(id));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
