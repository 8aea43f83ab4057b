/*
 * Maps a gift list reply. giftlist is initialised to an empty list, so a fresh instance can be
 * iterated without a null check.
 */
package com.welvavan.module.area;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** A game's gift packages. */
public class GiftsInfo extends SimpleBaseInfo {
    public List<Gift> giftlist = new ArrayList<>();

    /** A gift package: remain codes are left to claim. */
    public static class Gift {
        public long giftid;
        public String name;
        public String desc;
        public int remain;
    }
}
