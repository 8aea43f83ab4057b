/*
 * Holds the rules as nested lists: sections, the items in each section and the lines in each item.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** The sign-in rules: sections of named items, each with its lines. */
public class SignInRuleIntroduce extends SimpleBaseInfo {
    /**
     * Every list starts empty rather than null.
     */
    public List<Section> rules = new ArrayList<>();

    public static class Section {
        public String title;
        public List<SectionItem> item = new ArrayList<>();
    }

    public static class SectionItem {
        public String itemName;
        public List<String> itemContent = new ArrayList<>();
    }
}
