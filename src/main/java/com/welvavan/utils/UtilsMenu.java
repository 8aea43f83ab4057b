/*
 * Builds the FilterItem lists of two title-bar menus: the publisher's modes, filtered by the
 * user's rich and app powers, and the three sort orders of a topic list. Each item carries a
 * display title and the int value the menu hands back.
 */
package com.welvavan.utils;

import android.content.Context;

import com.welvavan.bbs.R;
import com.welvavan.widget.textview.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

/** The filter menus of the forum's title bars. */
public class UtilsMenu {
    private UtilsMenu() {
    }

    /** The publisher's modes; Value() is what its title filter hands back. */
    public enum MENU_PUBLISH_TOPIC_LIST {
        /**
         * getPublishTopicMenus walks values(), so the menu shows the modes in this declaration
         * order.
         */
        NORMAL_EDIT(0, "发布新话题"), HYBRID_EDIT(1, "图文混编"), APP_EDIT(2, "发布资源");

        private final int value;
        private final String title;

        MENU_PUBLISH_TOPIC_LIST(int value, String title) {
            this.value = value;
            this.title = title;
        }

        public int Value() {
            return value;
        }
    }

    /** The orders of a category's topic list; the ordinal is the sort type sent to the server. */
    public enum MENU_TOPIC_LIST {
        /**
         * Reordering these constants changes both the sort type sent and the index into the titles
         * array in getTopicListFilterMenu.
         */
        FILTER_ACTIVE_TIME, FILTER_CREATE_TIME, FILTER_ESSENCE
    }

    /** The publisher's modes this user may use: a new topic always, rich and app share with their power 1. */
    public static List<FilterCheckedTextView.FilterItem> getPublishTopicMenus(int richPower, int appPower) {
        List<FilterCheckedTextView.FilterItem> items = new ArrayList<>();
        for (MENU_PUBLISH_TOPIC_LIST mode : MENU_PUBLISH_TOPIC_LIST.values()) {
            // With richPower 1 and appPower 0 the list is NORMAL_EDIT then HYBRID_EDIT. Any power
            // other than 1 hides its mode.
            if (mode == MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT
                    || (mode == MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT && richPower == 1)
                    || (mode == MENU_PUBLISH_TOPIC_LIST.APP_EDIT && appPower == 1)) {
                items.add(new FilterCheckedTextView.FilterItem(mode.title, mode.value));
            }
        }
        return items;
    }

    /** The orders of a topic list, in MENU_TOPIC_LIST order (value = ordinal). */
    public static List<FilterCheckedTextView.FilterItem> getTopicListFilterMenu(Context context) {
        // Indexed by ordinal, so this array must keep the same order and length as
        // MENU_TOPIC_LIST.
        int[] titles = {R.string.filter_activetime, R.string.filter_createtime, R.string.filter_essence};
        List<FilterCheckedTextView.FilterItem> items = new ArrayList<>();
        for (MENU_TOPIC_LIST order : MENU_TOPIC_LIST.values()) {
            items.add(new FilterCheckedTextView.FilterItem(context.getString(titles[order.ordinal()]), order.ordinal()));
        }
        return items;
    }
}
