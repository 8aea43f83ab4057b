/*
 * Category header view that inflates its layout into itself; setTopicCategory writes the category
 * title. The two overridden methods feed the title and sign-in views and the background colour to
 * the com.simple.colorful types.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.colorful.a.a_2;
import com.simple.colorful.c;
import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;

/**
 * A category's header above its topics: its name (a tap opens its rule page) with the follow button, and the
 * expert centre, daily sign-in and search buttons.
 */
public class TopicListTitle extends LinearLayout implements c {
    private final TextView titleView;

    public TopicListTitle(Context context) {
        this(context, null);
    }

    public TopicListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the layout to this view, so the findViewById below searches it.
        LayoutInflater.from(context).inflate(R.layout.view_topic_list_title, this, true);
        titleView = (TextView) findViewById(R.id.tv_category_title);
    }

    public void setTopicCategory(TopicCategory category) {
        titleView.setText(category.getTitle());
    }

    @Override
    public a_2 b(a_2 builder) {
        // Passes the title view with textColorPrimary and the sign-in view's id with
        // textColorGreen, and returns the builder the chain yields.
        return builder.b(titleView, android.R.attr.textColorPrimary)
                .cj(R.id.tv_signin, R.attr.textColorGreen);
    }

    @Override
    public void NY() {
        // The background comes from the backgroundDefault attribute, resolved against this view's
        // context.
        setBackgroundColor(d.getColor(getContext(), R.attr.backgroundDefault));
    }
}
