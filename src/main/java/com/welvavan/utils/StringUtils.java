/*
 * Builds small HTML fragments for Html.fromHtml and shortens text for display.
 */
package com.welvavan.utils;

/** Text helpers. */
public class StringUtils {
    private StringUtils() {
    }

    /** The text as HTML in the colour ("#rrggbb"), bold when asked, for Html.fromHtml. */
    public static String colorText(String htmlColor, String text, boolean bold) {
        // The text is HTML-escaped, so characters such as < or & show as written instead of being
        // read as markup; the colour is inserted as given.
        String colored = "<font color=\"" + htmlColor + "\">" + android.text.TextUtils.htmlEncode(text) + "</font>";
        return bold ? "<b>" + colored + "</b>" : colored;
    }

    /** The number as HTML in the colour ("#rrggbb"), for Html.fromHtml. */
    public static String colorNumber(String htmlColor, int number) {
        return "<font color=\"" + htmlColor + "\">" + number + "</font>";
    }

    /** The text cut to maxLength characters, with "..." after a cut; null stays null. */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // A cut result is maxLength + 3 characters long: truncate("abcdef", 4) gives "abcd...".
        return text.substring(0, maxLength) + "...";
    }
}
