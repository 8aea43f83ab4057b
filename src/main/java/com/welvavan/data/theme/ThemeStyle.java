/*
 * Theme holder that can be passed as a Parcel; the Parcel constructor and writeToParcel must keep
 * one field order.
 */
package com.welvavan.data.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme of the catalogue: id 0 is the app's own look. model 0 is free, else it costs price credits; isuse 1
 * means the user owns it. size is in KB; imgList are the preview pictures' URLs; downUrl is its zip.
 */
public class ThemeStyle implements Parcelable {
    public int id;
    public int isuse;
    public String title;
    public int model;
    public int price;
    public long size;
    /**
     * Starts empty. The Parcel constructor reads straight into this list, so the list must exist
     * before the constructor body runs, and this initializer makes sure it does.
     */
    public List<String> imgList = new ArrayList<>();
    public String downUrl;

    public ThemeStyle() {
    }

    /**
     * Order: id, isuse, title, model, price, size (a long), imgList, downUrl.
     */
    protected ThemeStyle(Parcel in) {
        id = in.readInt();
        isuse = in.readInt();
        title = in.readString();
        model = in.readInt();
        price = in.readInt();
        size = in.readLong();
        // readStringList fills the list already in place instead of making a new one.
        in.readStringList(imgList);
        downUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isuse);
        dest.writeString(title);
        dest.writeInt(model);
        dest.writeInt(price);
        dest.writeLong(size);
        // Must stay at the same position as the readStringList call.
        dest.writeStringList(imgList);
        dest.writeString(downUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeStyle> CREATOR = new Creator<ThemeStyle>() {
        @Override
        public ThemeStyle createFromParcel(Parcel in) {
            return new ThemeStyle(in);
        }

        @Override
        public ThemeStyle[] newArray(int size) {
            return new ThemeStyle[size];
        }
    };
}
