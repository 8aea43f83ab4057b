package com.welvavan.module.area;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

/** A game's page: the game and the colours its page is drawn in. */
public class GameDetail extends SimpleBaseInfo {
    public GameInfo gameinfo;
}
