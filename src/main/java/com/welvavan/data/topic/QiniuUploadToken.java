/*
 * Holds an upload token and the time it ends.
 */
package com.welvavan.data.topic;

import com.welvavan.module.SimpleBaseInfo;

/** A token for sending a video straight to the cloud storage, when the server offers one. */
public class QiniuUploadToken extends SimpleBaseInfo {
    public String upToken;
    /** The token's end, in milliseconds since 1970. */
    public long expireTime;

    public boolean canUse() {
        // Needs both a successful reply and an end time still in the future, so a successful but
        // expired token fails.
        return isSucc() && expireTime > System.currentTimeMillis();
    }
}
