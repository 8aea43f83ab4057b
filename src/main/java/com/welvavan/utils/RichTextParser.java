/*
 * Turns a topic's detail string into an ordered list of RichItem blocks with one regular
 * expression, matching each text, image or gif tag pair in turn; anything outside the tags is
 * skipped. parse flattens those blocks into a one-text preview, and toPictureUnit converts one
 * picture's info into the editor's PictureUnit.
 */
package com.welvavan.utils;

import android.net.Uri;

import com.welvavan.data.topic.RichItem;
import com.welvavan.module.picture.PictureUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a rich topic's detail: blocks &lt;text&gt;…&lt;/text&gt;, &lt;image&gt;url,width,height&lt;/image&gt; and
 * &lt;gif&gt;url,width,height@@gifUrl&lt;/gif&gt;, in order.
 */
public class RichTextParser {
    /**
     * Group 1 is the tag name, and \1 forces the closing tag to match it. The lazy body stops at
     * the first matching close, and DOTALL lets text blocks span lines.
     */
    private static final Pattern BLOCK = Pattern.compile("<(text|image|gif)>(.*?)</\\1>", Pattern.DOTALL);

    private RichTextParser() {
    }

    /** The detail as one text: its text blocks on lines of their own, each picture as "[图片]". */
    public static CharSequence parse(String detail) {
        StringBuilder sb = new StringBuilder();
        for (RichItem item : parseRichItems(detail)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(item.getImageInfo() == null ? item.getText() : "[图片]");
        }
        return sb.toString();
    }

    public static List<RichItem> parseRichItems(String detail) {
        List<RichItem> items = new ArrayList<>();
        // A null detail is read as empty and yields an empty list.
        Matcher matcher = BLOCK.matcher(detail == null ? "" : detail);
        while (matcher.find()) {
            String body = matcher.group(2);
            if ("text".equals(matcher.group(1))) {
                items.add(new RichItem(body, null));
                continue;
            }
            RichItem.ImageInfo info = new RichItem.ImageInfo();
            // For a gif, the part after "@@" becomes the animated address, and the part before is
            // parsed like an image.
            int at = body.indexOf("@@");
            if (at >= 0) {
                info.gifUrl = body.substring(at + 2);
                body = body.substring(0, at);
            }
            // The url may itself contain commas, so the two numbers are found from the right. For
            // "a,b.jpg,640,480" the width comma is before 640 and the height comma before 480,
            // leaving the url "a,b.jpg".
            int heightComma = body.lastIndexOf(',');
            int widthComma = body.lastIndexOf(',', heightComma - 1);
            // A picture body with fewer than two commas is dropped rather than added half-filled.
            if (widthComma < 0) {
                continue;
            }
            info.url = body.substring(0, widthComma);
            info.width = Integer.parseInt(body.substring(widthComma + 1, heightComma).trim());
            info.height = Integer.parseInt(body.substring(heightComma + 1).trim());
            items.add(new RichItem(null, info));
        }
        return items;
    }

    /** The picture of a rich topic as the editor holds it: the file id is the path of its address. */
    public static PictureUnit toPictureUnit(RichItem.ImageInfo info) {
        PictureUnit unit = new PictureUnit();
        unit.url = info.url;
        unit.width = info.width;
        unit.height = info.height;
        unit.gifUrl = info.gifUrl;
        String path = Uri.parse(info.url).getPath();
        unit.fid = path != null && path.startsWith("/") ? path.substring(1) : path;
        return unit;
    }
}
