// Stand-in for the services library's MediaInfo (not served here): what the receiver has loaded.
package com.google.android.gms.cast;

public final class MediaInfo {
    public final String contentId;
    /** The stream type: 1 buffered, 2 live. */
    public final int c;
    /** The duration in milliseconds, 0 or less when unknown. */
    public final long f;

    public MediaInfo(String contentId, int streamType, long duration) {
        this.contentId = contentId;
        this.c = streamType;
        this.f = duration;
    }
}
