/*
 * Holds one tag count in a static field that is read and written under the class lock. It starts
 * at 0 and is not persisted.
 */
package com.welvavan.utils.profile;

/** The number of profile tags the user has chosen, as the tag editor keeps it. */
public class ProfileUtils {
    private static int tagCount;

    private ProfileUtils() {
    }

    public static synchronized void setTagCount(int count) {
        tagCount = count;
    }

    public static synchronized int getTagCount() {
        return tagCount;
    }
}
