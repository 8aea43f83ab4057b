/*
 * Marks web addresses in the text as tappable links that open when touched.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view whose web addresses are links that open when tapped. */
public class HyperlinkTextView extends TextView {
    public HyperlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask is applied each time text is set, turning matching web addresses into link
        // spans.
        setAutoLinkMask(Linkify.WEB_URLS);
        setLinksClickable(true);
    }
}
