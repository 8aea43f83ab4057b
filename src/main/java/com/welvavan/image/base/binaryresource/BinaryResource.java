package com.welvavan.image.base.binaryresource;

/** An entry read back from the disk cache. */
public interface BinaryResource {
}
