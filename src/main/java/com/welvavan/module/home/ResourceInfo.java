/*
 * Maps a page of recommended resources and, like NewsGameInfo, travels through a Parcel as a
 * single JSON string, written by writeToParcel and parsed back by CREATOR.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/** A page of recommended resources: games, and the topics and news recommended beside them. start is the next page's offset. */
public class ResourceInfo extends SimpleBaseInfo implements Parcelable {
    public int start;
    public int more;
    public List<GameInfo> gameapps = new ArrayList<>();
    /**
     * Unlike gameapps, this starts null in a new instance, so readers check it before use.
     */
    public List<TopicItem> postList;
    /**
     * Also starts null; its inner list is initialised empty.
     */
    public NewsRecommend newsRecommend;

    public static class NewsRecommend {
        public List<News> list = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole page, nested lists included, goes out as one JSON string; flags are ignored.
        dest.writeString(JsonHelper.toJson(this));
    }

    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return JsonHelper.fromJson(source.readString(), ResourceInfo.class);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
