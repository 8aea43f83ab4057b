// Stands in for the root tool, which rewrites the phone's system build properties and reboots: it cannot run here.
package com.welvavan.bintool;

/** The root tool of this device; the stand-in's tool records what it was asked to do instead of doing it. */
public class BinToolManager {
    private static final BinToolManager instance = new BinToolManager();
    private final BinTool tool = new BinTool();

    private BinToolManager() {
    }

    public static BinToolManager getInstance() {
        return instance;
    }

    /** The tool, or null on a device without root. */
    public BinTool getTool() {
        return tool;
    }
}
