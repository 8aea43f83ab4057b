package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

/** A page of recommended resources. */
public class ResourceInfo extends SimpleBaseInfo {
    public int start;
    public int more;
}
