package com.welvavan.module;

/** Events the modules send when the server answers. */
public class ModuleEvents {
}
