/*
 * Maps a game area's recommend reply into two lists, both initialised empty. Each head's openType
 * tells which of its fields names the target.
 */
package com.welvavan.module.area.detail;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A game area's recommend list: the icon grid (heads) and the articles (items). */
public class GameRecommendInfo extends SimpleBaseInfo {
    public List<GameRecommendHeadInfo> headlist = new ArrayList<>();
    public List<GameRecommendItemInfo> itemlist = new ArrayList<>();

    /** The app a head of openType 6 jumps to, at versionCode or newer; flag goes to it as "activityID". */
    public static class GamePackInfo {
        public String packageName;
        /**
         * Held as text, unlike the int versionCode of GameInfo, so it must be parsed before it can
         * be compared.
         */
        public String versionCode;
        public int flag;
    }

    /**
     * An icon of the grid. openType: 1-4 a game (openTarget its id), 5 a web page (openUrl), 6 another app
     * (packInfo), 7 a special (openTarget its id).
     */
    public static class GameRecommendHeadInfo {
        public int openType;
        /**
         * A string even when it holds an id, as it does for types 1 to 4 and 7.
         */
        public String openTarget;
        public String name;
        public String menuDesc;
        public String openUrl;
        public String logo;
        public GamePackInfo packInfo;
    }

    /** An article; createTime in milliseconds since 1970, as text. */
    public static class GameRecommendItemInfo {
        public String articleUrl;
        public String title;
        public String logo;
        public String author;
        /**
         * Numeric text, so it has to be parsed before it can be used as a time.
         */
        public String createTime;
        public int isVideo;
    }
}
