/*
 * Category holder that can travel as a Parcel, carrying its TagInfo list with it. The Parcel
 * constructor and writeToParcel must keep one field order, and the tags are nested in TagInfo's
 * own format.
 */
package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.TagInfo;

import java.util.ArrayList;
import java.util.List;

/** A forum category with its tags. */
public class TopicCategory implements Parcelable {
    /**
     * Public, unlike the other fields, so code can set it directly.
     */
    public long categoryID;
    private String title;
    /** 1: the user follows it. */
    private int isSubscribe;
    /** 0 invalid, 1 always followed, 2 not followed by default, 3 followed by default. */
    private int subscribeType;
    /** The user level that searching the category needs. */
    private int isSearch;
    /**
     * Starts empty rather than null.
     */
    private List<TagInfo> tags = new ArrayList<>();

    public TopicCategory() {
    }

    protected TopicCategory(Parcel in) {
        categoryID = in.readLong();
        title = in.readString();
        isSubscribe = in.readInt();
        subscribeType = in.readInt();
        isSearch = in.readInt();
        // createTypedArrayList gives back null when a null list was written, so after a trip
        // through a Parcel, tags may be null.
        tags = in.createTypedArrayList(TagInfo.CREATOR);
    }

    public long getCategoryID() {
        return categoryID;
    }

    public String getTitle() {
        return title;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryID);
        dest.writeString(title);
        dest.writeInt(isSubscribe);
        dest.writeInt(subscribeType);
        dest.writeInt(isSearch);
        // Each tag is written with TagInfo.writeToParcel, so a change to TagInfo's format changes
        // this one too.
        dest.writeTypedList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicCategory> CREATOR = new Creator<TopicCategory>() {
        @Override
        public TopicCategory createFromParcel(Parcel in) {
            return new TopicCategory(in);
        }

        @Override
        public TopicCategory[] newArray(int size) {
            return new TopicCategory[size];
        }
    };
}
