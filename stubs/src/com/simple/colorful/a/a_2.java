/*
 * Stand-in for the Colorful theme library's builder: rules that bind views to theme attributes, applied
 * again after each day/night switch.
 */
package com.simple.colorful.a;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.colorful.c;
import com.simple.colorful.d;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static final int BACKGROUND_COLOR = 0;
    private static final int BACKGROUND_DRAWABLE = 1;
    private static final int TEXT_COLOR = 2;
    private static final int HINT_COLOR = 3;
    private static final int IMAGE_DRAWABLE = 4;
    private static final int LEFT_DRAWABLE = 5;
    private static final int RIGHT_DRAWABLE = 6;

    private static class Rule {
        final View view;
        final int viewId;
        final int kind;
        final int attr;

        Rule(View view, int viewId, int kind, int attr) {
            this.view = view;
            this.viewId = viewId;
            this.kind = kind;
            this.attr = attr;
        }
    }

    private final Activity activity;
    private final View root;
    private final List<Rule> rules = new ArrayList<>();
    private final List<c> themeables = new ArrayList<>();

    public a_2(Activity activity) {
        this.activity = activity;
        this.root = null;
    }

    public a_2(View root) {
        this.activity = null;
        this.root = root;
    }

    /** Text colour of this view. */
    public a_2 b(View view, int attr) {
        rules.add(new Rule(view, 0, TEXT_COLOR, attr));
        return this;
    }

    /** Hint colour of this text field. */
    public a_2 c(View view, int attr) {
        rules.add(new Rule(view, 0, HINT_COLOR, attr));
        return this;
    }

    /** Background colour of the view with this id. */
    public a_2 ch(int viewId, int attr) {
        rules.add(new Rule(null, viewId, BACKGROUND_COLOR, attr));
        return this;
    }

    /** Image of the view with this id (the background of a view that shows no image). */
    public a_2 ci(int viewId, int attr) {
        rules.add(new Rule(null, viewId, IMAGE_DRAWABLE, attr));
        return this;
    }

    /** Text colour of the view with this id. */
    public a_2 cj(int viewId, int attr) {
        rules.add(new Rule(null, viewId, TEXT_COLOR, attr));
        return this;
    }

    /** Background colour of the view. */
    public a_2 p(View view, int attr) {
        rules.add(new Rule(view, 0, BACKGROUND_COLOR, attr));
        return this;
    }

    /** Image of the view. */
    public a_2 d(ImageView view, int attr) {
        rules.add(new Rule(view, 0, IMAGE_DRAWABLE, attr));
        return this;
    }

    /** A compound drawable of the text view: position 1 on its left, 2 on its right. */
    public a_2 a(TextView view, int attr, int position) {
        rules.add(new Rule(view, 0, position == 1 ? LEFT_DRAWABLE : RIGHT_DRAWABLE, attr));
        return this;
    }

    /** Background drawable of the view. */
    public a_2 q(View view, int attr) {
        rules.add(new Rule(view, 0, BACKGROUND_DRAWABLE, attr));
        return this;
    }

    /** Adds the rules of a themeable part and tells it of later mode changes. */
    public a_2 a(c themeable) {
        themeables.add(themeable);
        themeable.b(this);
        return this;
    }

    /** Re-resolves every rule against the current theme and tells the themeable parts. */
    public void apply() {
        for (Rule rule : rules) {
            View view = rule.view != null ? rule.view : find(rule.viewId);
            if (view != null) {
                apply(view, rule);
            }
        }
        for (c themeable : themeables) {
            themeable.NY();
        }
    }

    private View find(int viewId) {
        return activity != null ? activity.findViewById(viewId) : root.findViewById(viewId);
    }

    private void apply(View view, Rule rule) {
        Context context = activity != null ? activity : view.getContext();
        TypedArray values = context.obtainStyledAttributes(new int[]{rule.attr});
        try {
            switch (rule.kind) {
                case BACKGROUND_COLOR:
                    view.setBackgroundColor(values.getColor(0, 0));
                    break;
                case BACKGROUND_DRAWABLE:
                    view.setBackground(values.getDrawable(0));
                    break;
                case TEXT_COLOR:
                    ((TextView) view).setTextColor(values.getColorStateList(0));
                    break;
                case HINT_COLOR:
                    ((TextView) view).setHintTextColor(values.getColorStateList(0));
                    break;
                case LEFT_DRAWABLE:
                case RIGHT_DRAWABLE:
                    TextView text = (TextView) view;
                    android.graphics.drawable.Drawable[] drawables = text.getCompoundDrawables();
                    drawables[rule.kind == LEFT_DRAWABLE ? 0 : 2] = values.getDrawable(0);
                    text.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                    break;
                default:
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(values.getDrawable(0));
                    } else {
                        view.setBackground(values.getDrawable(0));
                    }
                    break;
            }
        } finally {
            values.recycle();
        }
    }
}
