/*
 * Holds one TopicItem in its public post field and adds nothing else.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** The user's own topic that is still under audit. */
public class TopicItemOnAudit extends SimpleBaseInfo {
    public TopicItem post;
}
