/*
 * Adds the update notes to a GameInfo; equality still follows appid alone.
 */
package com.welvavan.module;

/** An installed app with a newer version to download; appcrackdesc holds the version's notes (HTML). */
public class UpgradeDbInfo extends GameInfo {
    public String appcrackdesc;
}
