// Stands in for the root tool, which rewrites the phone's system build properties and reboots: it cannot run here.
package com.welvavan.bintool;

import java.util.ArrayList;
import java.util.List;

/** The stand-in's tool: each change of the phone model and each restore is recorded, in order. */
public class BinTool {
    private final List<String> requests = new ArrayList<>();

    /** Would write the model into the build properties (keeping a backup) and reboot. */
    public synchronized void change(String model) {
        requests.add("change:" + model);
    }

    /** Would put the backed-up build properties back and reboot. */
    public synchronized void recover() {
        requests.add("recover");
    }

    /** What the tool was asked to do so far, e.g. "change:Acme X1", "recover". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }
}
