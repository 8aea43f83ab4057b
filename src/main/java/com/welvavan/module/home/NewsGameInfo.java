/*
 * Maps a game news page and makes it Parcelable by a JSON round trip: the whole object is written
 * as one string and read back by parsing that string.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/** A page of game news, with the adverts shown above it. start is the next page's offset. */
public class NewsGameInfo extends SimpleBaseInfo implements Parcelable {
    public int start;
    public int more;
    public List<News> list = new ArrayList<>();
    public List<News> adverts = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Everything JsonHelper serialises goes into a single string; flags are ignored.
        dest.writeString(JsonHelper.toJson(this));
    }

    public static final Creator<NewsGameInfo> CREATOR = new Creator<NewsGameInfo>() {
        @Override
        public NewsGameInfo createFromParcel(Parcel source) {
            // Reads exactly the one string that writeToParcel wrote, so a field JsonHelper skips
            // does not survive the trip.
            return JsonHelper.fromJson(source.readString(), NewsGameInfo.class);
        }

        @Override
        public NewsGameInfo[] newArray(int size) {
            return new NewsGameInfo[size];
        }
    };
}
