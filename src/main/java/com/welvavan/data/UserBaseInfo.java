/*
 * Public-field user summary that can be passed as a Parcel; the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A user as shown next to topics and in the mention list. */
public class UserBaseInfo implements Parcelable {
    public long userID;
    public String nick;
    public int age;
    public int gender;
    public String avatar;
    public int role;
    /**
     * Credits are an int here, while LoginUserInfo keeps them as a long.
     */
    public int credits;
    public int level;

    public UserBaseInfo() {
    }

    /**
     * Order: userID, nick, age, gender, avatar, role, credits, level. Reading a field at the wrong
     * width (long versus int) shifts every later field.
     */
    protected UserBaseInfo(Parcel in) {
        userID = in.readLong();
        nick = in.readString();
        age = in.readInt();
        gender = in.readInt();
        avatar = in.readString();
        role = in.readInt();
        credits = in.readInt();
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor above.
        dest.writeLong(userID);
        dest.writeString(nick);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeString(avatar);
        dest.writeInt(role);
        dest.writeInt(credits);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserBaseInfo> CREATOR = new Creator<UserBaseInfo>() {
        @Override
        public UserBaseInfo createFromParcel(Parcel in) {
            return new UserBaseInfo(in);
        }

        @Override
        public UserBaseInfo[] newArray(int size) {
            return new UserBaseInfo[size];
        }
    };
}
