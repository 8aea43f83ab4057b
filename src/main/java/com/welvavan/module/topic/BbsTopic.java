/*
 * Holds one page of topic results and passes it between components as a Parcel. Its fields are
 * written one by one in a fixed order, and the Parcel constructor reads them back in that same
 * order. Only the fields declared here travel, so anything inherited from SimpleBaseInfo is left
 * as a freshly constructed BbsTopic has it.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of topics: the cursor of the next page, whether there is more, the topics, and on a category's first
 * page its notices and pinned topics and the category itself.
 */
public class BbsTopic extends SimpleBaseInfo implements Parcelable {
    public String start;
    public int more;
    public List<TopicItem> posts = new ArrayList<>();
    public List<TopicItem> weightAndTopPost = new ArrayList<>();
    public TopicCategory category;

    public BbsTopic() {
    }

    protected BbsTopic(Parcel in) {
        start = in.readString();
        more = in.readInt();
        // A list written as null comes back null rather than empty, so code reading a received
        // page must allow for that.
        posts = in.createTypedArrayList(TopicItem.CREATOR);
        weightAndTopPost = in.createTypedArrayList(TopicItem.CREATOR);
        // The class loader lets the Parcel build a TopicCategory; a null category is written as
        // null and read back as null.
        category = in.readParcelable(TopicCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeInt(more);
        dest.writeTypedList(posts);
        dest.writeTypedList(weightAndTopPost);
        dest.writeParcelable(category, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BbsTopic> CREATOR = new Creator<BbsTopic>() {
        @Override
        public BbsTopic createFromParcel(Parcel in) {
            return new BbsTopic(in);
        }

        @Override
        public BbsTopic[] newArray(int size) {
            return new BbsTopic[size];
        }
    };
}
