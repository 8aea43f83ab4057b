/*
 * Tag holder that can travel between Android components as a Parcel; the write and read sides must
 * agree on field order.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A tag of a forum category. */
public class TagInfo implements Parcelable {
    private long ID;
    private String name;

    public TagInfo() {
    }

    /**
     * Reads ID, then name, the same order writeToParcel uses; a change to one side must be
     * mirrored in the other.
     */
    protected TagInfo(Parcel in) {
        ID = in.readLong();
        name = in.readString();
    }

    public long getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild TagInfo objects and arrays of them.
     */
    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
