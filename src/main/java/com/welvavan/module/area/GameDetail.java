/*
 * Maps a game page reply: the status head from SimpleBaseInfo, plus the game, whose GameInfo
 * fields are joined by the page's colour strings.
 */
package com.welvavan.module.area;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

/** A game's page: the game and the colours its page is drawn in ("#RRGGBB"). */
public class GameDetail extends SimpleBaseInfo {
    public GameDetailInfo gameinfo;

    public static class GameDetailInfo extends GameInfo {
        public String backgroundColor;
        public String fontColor1st;
        public String fontColor2nd;
        public String separatorColor;
        public String backgroundColorQuote;
    }
}
