/*
 * Describes one picture that can cross components as a Parcel or be serialized, and decides
 * whether the picture is a GIF and when two pictures count as the same. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them; changing one side alone
 * shifts every later field.
 */
package com.welvavan.module.picture;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture of a topic: a device picture (its MediaStore id and file) or one already on the server
 * (its url and file id, id -1). Equal pictures have the same id, file and url.
 */
public class PictureUnit implements Parcelable, Serializable {
    public long id = -1;
    public String localPath;
    public String url;
    public String fid;
    /** For a GIF on the server: the animated copy's address and file id (url and fid are its still frame). */
    public String gifUrl;
    public String gifFid;
    public int width;
    public int height;
    /** Whether the picture passed the publisher's size checks. */
    public boolean pictureLegality = true;

    public PictureUnit() {
    }

    protected PictureUnit(Parcel in) {
        id = in.readLong();
        localPath = in.readString();
        url = in.readString();
        fid = in.readString();
        gifUrl = in.readString();
        gifFid = in.readString();
        width = in.readInt();
        height = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        pictureLegality = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(localPath);
        dest.writeString(url);
        dest.writeString(fid);
        dest.writeString(gifUrl);
        dest.writeString(gifFid);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(pictureLegality ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureUnit> CREATOR = new Creator<PictureUnit>() {
        @Override
        public PictureUnit createFromParcel(Parcel in) {
            return new PictureUnit(in);
        }

        @Override
        public PictureUnit[] newArray(int size) {
            return new PictureUnit[size];
        }
    };

    /** A GIF: a local .gif file, or a server picture with an animated copy. */
    public boolean getIsGif() {
        // A local path decides on its own, ignoring case: "/d/A.GIF" is a GIF even without gifUrl,
        // and "/d/a.jpg" is not a GIF even with one. Only a picture with no local path falls back
        // to gifUrl.
        return localPath != null ? localPath.toLowerCase(java.util.Locale.ROOT).endsWith(".gif") : gifUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PictureUnit)) {
            return false;
        }
        PictureUnit other = (PictureUnit) o;
        // fid, the GIF fields, the size and pictureLegality are not compared, so filling in fid or
        // changing the legality flag keeps a picture equal to its earlier self.
        return id == other.id && same(localPath, other.localPath) && same(url, other.url);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes only id and localPath, which are part of what equals compares, so equal pictures
        // always share a hash. For example, id 7 with no path gives 217; the long id is cut to an
        // int first.
        return (int) id * 31 + (localPath == null ? 0 : localPath.hashCode());
    }
}
