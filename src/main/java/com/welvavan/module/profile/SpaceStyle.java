/*
 * Plain record of one preset space background as the server lists it.
 */
package com.welvavan.module.profile;

/** A preset background of the profile space: its id, name and picture. */
public class SpaceStyle {
    public int id;
    public String title;
    public String imgurl;
}
