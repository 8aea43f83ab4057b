/*
 * Builds one chip per tag from the item_profile_tag layout, inside the wrapping FlowTagLayout.
 * setTags stores the deletable flag, clears the children and adds chips in list order. Each chip
 * keeps its UserTagItem as its view tag, and removeTag matches on that tag with equals.
 */
package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.UserTagItem;

import java.util.List;

/**
 * The chosen tags as chips. With delete on, a tap on a chip removes it and tells of it: ModuleEvents 1288
 * (UserTagItem) for the user's own tags, 1287 for a group's.
 */
public class ChipListItemView extends FlowTagLayout {
    /**
     * Read when a chip's text is built and again when it is tapped, so a tap follows the current
     * value, not the one the chip was built with.
     */
    private boolean deletable;

    public ChipListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<UserTagItem> tags, boolean deletable) {
        this.deletable = deletable;
        removeAllViews();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            addTag(tags.get(i));
        }
    }

    public void addTag(final UserTagItem tag) {
        TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_profile_tag, this, false);
        // The trailing cross only marks a deletable chip on screen; the tag's title itself is not
        // changed.
        chip.setText(deletable ? tag.title + " ×" : tag.title);
        chip.setSelected(true);
        chip.setTag(tag);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deletable) {
                    removeTag(tag);
                    // The chip is removed before the event goes out, so handlers already see it
                    // gone. A fid of zero selects 1288 and any other fid selects 1287; the tag is
                    // the event's argument.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, tag.fid == 0 ? 1288 : 1287, tag);
                }
            }
        });
        addView(chip);
    }

    public void removeTag(UserTagItem tag) {
        // Walks backwards so that removeViewAt does not shift the indices still to be visited.
        // Every child whose tag equals the given one is removed, not just the first; children with
        // no tag never match.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (tag.equals(getChildAt(i).getTag())) {
                removeViewAt(i);
            }
        }
    }
}
