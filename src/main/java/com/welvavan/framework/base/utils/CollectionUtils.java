/*
 * Null-tolerant checks for text, collections and arrays: null counts as empty and as size 0.
 */
package com.welvavan.framework.base.utils;

import java.util.Collection;

/** Emptiness and size checks that accept null. */
public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /** Null, empty, or only whitespace. */
    public static boolean isBlank(String text) {
        // trim removes leading and trailing characters up to the space character, so tabs and line
        // breaks also count as blank; for example, " \t" is blank.
        return text == null || text.trim().isEmpty();
    }
}
