package com.welvavan.module.parallel;

/** An app installed in the virtual space. */
public class ParallelAppInfo {
    public String packageName;
}
