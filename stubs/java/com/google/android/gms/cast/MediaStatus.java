// Stand-in for the services library's MediaStatus (not served here): the receiver's player state as last reported.
package com.google.android.gms.cast;

import java.util.List;

public final class MediaStatus {
    public final long mediaSessionId;
    public final MediaInfo mediaInfo;
    /** The playback rate. */
    public final double e;
    /** The player state: 1 idle, 2 playing, 3 paused, 4 buffering. */
    public final int f;
    /** The idle reason: 0 none, 1 finished, 2 cancelled, 3 interrupted, 4 error. */
    public final int g;
    /** The stream position in milliseconds when reported. */
    public final long h;
    /** The current queue item id, 0 when none. */
    public final int m;
    private final List<MediaQueueItem> items;

    public MediaStatus(long mediaSessionId, MediaInfo mediaInfo, double playbackRate, int playerState, int idleReason,
                       long position, int currentItemId, List<MediaQueueItem> items) {
        this.mediaSessionId = mediaSessionId;
        this.mediaInfo = mediaInfo;
        this.e = playbackRate;
        this.f = playerState;
        this.g = idleReason;
        this.h = position;
        this.m = currentItemId;
        this.items = items;
    }

    /** The queue item with the given id, or null. */
    public MediaQueueItem a(int itemId) {
        for (MediaQueueItem item : items) {
            if (item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }
}
