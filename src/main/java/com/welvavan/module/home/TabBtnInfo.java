/*
 * Server reply that carries the header buttons of the resource tab, kept in the order the list
 * holds them.
 */
package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/** The buttons of the resource tab's header. */
public class TabBtnInfo extends SimpleBaseInfo {
    public List<TabBtnItem> btnlist = new ArrayList<>();
}
