/*
 * Binds a list of TopicItem objects to rows of the item_topic layout and sets every view of a
 * recycled row again on each bind. getCount, getItem and getView all read the shared topics list,
 * which subclasses fill or give a picture flag through the protected constructor. The sort type,
 * changed by setSortType, picks which time a row shows. The highlight word, set by subclasses,
 * colours its matches in titles through highlighted().
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.b;
import com.simple.colorful.d;
import com.simple.colorful.setter.k;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.utils.DateUtil;
import com.welvavan.utils.UtilsMenu;

import java.util.List;

/**
 * The rows of a topic list without pictures (for slow networks): its label (notice, pinned, or still being
 * sent), title, author and time (of the last reply when the list is sorted so, else of posting). The first
 * regular topic has a line above it. Rows take the day or night colours each time they are bound.
 */
public class Topic2GItemAdapter extends BaseAdapter implements b {
    protected final Context context;
    protected final List<TopicItem> topics;
    private final boolean showPictures;
    /**
     * Compared with the active-time ordinal at each bind; it starts there, so active times show
     * until setSortType chooses another sort.
     */
    private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();
    /** A word shown in the titles in the highlight colour; null for none. */
    protected String highlight;

    public Topic2GItemAdapter(Context context, List<TopicItem> topics) {
        this(context, topics, false);
    }

    /**
     * Lets subclasses turn on the first-picture cell; the public constructor always passes false.
     */
    protected Topic2GItemAdapter(Context context, List<TopicItem> topics, boolean showPictures) {
        this.context = context;
        this.topics = topics;
        this.showPictures = showPictures;
    }

    /**
     * Rebinds the rows so the visible ones switch between active and creation times.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        notifyDataSetChanged();
    }

    @Override
    public void applyColorful(k setter) {
        // the rows are bound again after this, in the new mode's colours
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
        TopicItem topic = topics.get(position);
        // Every view is set both ways on each bind, because a recycled row still carries the
        // previous topic's visibility, text and colours.
        row.findViewById(R.id.topic_line).setVisibility(topic.getLine() == 1 ? View.VISIBLE : View.GONE);
        TextView label = (TextView) row.findViewById(R.id.topic_label);
        // A negative post id is checked before the flags, so a notice that is still being sent
        // shows the sending label; notice is checked before pinned; 0 means no label.
        int labelText = topic.getPostID() < 0 ? R.string.topic_label_sending
                : topic.isNotice() ? R.string.topic_label_notice : topic.isWeight() ? R.string.topic_label_pinned : 0;
        label.setVisibility(labelText == 0 ? View.GONE : View.VISIBLE);
        if (labelText != 0) {
            label.setText(labelText);
        }
        TextView title = (TextView) row.findViewById(R.id.topic_title);
        title.setText(highlighted(topic.getTitle()));
        title.setTextColor(d.getColor(context, android.R.attr.textColorPrimary));
        // Example: sorted by active time with activeTime 0, the creation time is shown; under any
        // other sort the creation time is always shown.
        long time = sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal() && topic.getActiveTime() > 0
                ? topic.getActiveTime() : topic.getCreateTime();
        // Two spaces separate the nick from the time; with no user info the row shows only the
        // time.
        String author = topic.getUserInfo() == null ? "" : topic.getUserInfo().nick + "  ";
        TextView info = (TextView) row.findViewById(R.id.topic_info);
        info.setText(author + DateUtil.formatTime(time));
        info.setTextColor(d.getColor(context, android.R.attr.textColorSecondary));
        row.setBackgroundColor(d.getColor(context, R.attr.backgroundDefault));
        PipelineView picture = (PipelineView) row.findViewById(R.id.topic_image);
        // A picture needs both the constructor flag and at least one image, and only the first
        // image is loaded.
        boolean withPicture = showPictures && !topic.getImages().isEmpty();
        picture.setVisibility(withPicture ? View.VISIBLE : View.GONE);
        if (withPicture) {
            picture.loadImage(ImageUriUtils.toUri(topic.getImages().get(0)), Config.defaultConfig(), null);
        }
        return row;
    }

    private CharSequence highlighted(String text) {
        // An empty word is skipped as well, because indexOf with an empty string matches at every
        // index and stepping by its zero length would never leave the loop.
        if (text == null || highlight == null || highlight.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int color = d.getColor(context, R.attr.textColorGreen);
        // Matches are case-sensitive and don't overlap, since the search resumes after each match:
        // "aa" in "aaaa" colours indexes 0 to 2 and 2 to 4.
        for (int at = text.indexOf(highlight); at >= 0; at = text.indexOf(highlight, at + highlight.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), at, at + highlight.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
