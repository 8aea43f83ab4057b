/*
 * Profile holder that can be passed as a Parcel, with its optional SpaceStyle flattened into it.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.profile.SpaceStyle;

/** A user's profile as a screen is handed it: here its space background (the preset's id, 0 for its own picture). */
public class ProfileInfo implements Parcelable {
    public SpaceStyle space;

    public ProfileInfo() {
    }

    protected ProfileInfo(Parcel in) {
        // A leading 1 means the three space fields follow; a 0 leaves space null.
        if (in.readInt() == 1) {
            space = new SpaceStyle();
            // Read as id, title, imgurl, the same order writeToParcel uses.
            space.id = in.readInt();
            space.title = in.readString();
            space.imgurl = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first so the reader knows whether to read the space fields; without it, a
        // null space could not be told apart from a present one.
        dest.writeInt(space == null ? 0 : 1);
        if (space != null) {
            dest.writeInt(space.id);
            dest.writeString(space.title);
            dest.writeString(space.imgurl);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel in) {
            return new ProfileInfo(in);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };
}
