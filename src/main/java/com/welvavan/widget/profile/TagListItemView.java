/*
 * Extends the chip list with its own copy of the tags and a final chip that opens the custom tag
 * screen. Every setTags and removeTag rebuilds all chips through the parent and then appends the
 * add chip, so the add chip always stays last. getTags returns a copy of the kept list.
 */
package com.welvavan.widget.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.ui.profile.edit.CustomLabelActivity;
import com.welvavan.ui.profile.edit.LabelEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own tags as chips (deleted like the chosen ones), and a chip that opens the custom tag screen,
 * whose answer comes back to the activity as LabelEditActivity.REQUEST_CUSTOM_LABEL.
 */
public class TagListItemView extends ChipListItemView {
    private final List<UserTagItem> tags = new ArrayList<>();
    /**
     * Kept here because the parent's flag is private; removeTag needs it to rebuild with the same
     * setting.
     */
    private boolean deletable;

    public TagListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTags(List<UserTagItem> list, boolean deletable) {
        this.deletable = deletable;
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        // The parent gets the kept list itself and only reads it to build the chips.
        super.setTags(tags, deletable);
        TextView add = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_profile_tag, this, false);
        add.setText(R.string.label_add_custom);
        // The context must be an Activity, or the cast fails on tap. The result goes to that
        // activity, not to this view.
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), CustomLabelActivity.class),
                        LabelEditActivity.REQUEST_CUSTOM_LABEL);
            }
        });
        addView(add);
    }

    @Override
    public void removeTag(UserTagItem tag) {
        // Drops only the first equal tag, then rebuilds. The copy is needed because setTags clears
        // the kept list before it copies from its argument, so passing the kept list itself would
        // empty it.
        tags.remove(tag);
        setTags(new ArrayList<>(tags), deletable);
    }

    public List<UserTagItem> getTags() {
        return new ArrayList<>(tags);
    }
}
