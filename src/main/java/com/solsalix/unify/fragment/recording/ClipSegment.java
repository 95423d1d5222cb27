/*
 * One segment's timestamp and URLs; PendingClip concatenates the URLs in order.
 */
package com.solsalix.unify.fragment.recording;

public final class ClipSegment {
    public long timestamp;
    public String[] urls;
}
