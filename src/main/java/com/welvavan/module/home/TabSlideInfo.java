/*
 * Carries the slides of the resource tab and passes them between components as a Parcel. It does
 * this by turning the whole object into one JSON string with JsonHelper and back again, so Slide
 * needs no Parcelable support of its own.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** The slides at the top of the resource tab. */
public class TabSlideInfo extends SimpleBaseInfo implements Parcelable {
    public List<Slide> slidelist = new ArrayList<>();

    public static class Slide {
        public String title;
        public String imgurl;
    }

    public List<Slide> getSlidelist() {
        return slidelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entire object, inherited fields included, as a single string, so
        // createFromParcel must read exactly one string to match.
        dest.writeString(JsonHelper.toJson(this));
    }

    public static final Creator<TabSlideInfo> CREATOR = new Creator<TabSlideInfo>() {
        @Override
        public TabSlideInfo createFromParcel(Parcel source) {
            // Builds a new object from that string, so the receiver holds its own lists rather
            // than the sender's.
            return JsonHelper.fromJson(source.readString(), TabSlideInfo.class);
        }

        @Override
        public TabSlideInfo[] newArray(int size) {
            return new TabSlideInfo[size];
        }
    };
}
