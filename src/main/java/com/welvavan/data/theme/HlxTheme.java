/*
 * Holds one theme's id and the file paths of its images.
 */
package com.welvavan.data.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A dressed-up theme as unzipped on the device: the bottom bar's tab images (the last entry is the
 * centre button), its background and the centre button's top and bottom images. Paths are files.
 */
public class HlxTheme {
    public int id;
    /**
     * Starts empty rather than null.
     */
    public List<TabTheme> tabList = new ArrayList<>();
    public String tabBackground;
    public String topImage;
    public String bottomImage;
    public String titleBackground;
}
