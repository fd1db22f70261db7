// Stand-in for the services library's MediaQueueItem (not served here): one queued media with its item id.
package com.google.android.gms.cast;

public final class MediaQueueItem {
    public final int itemId;
    /** The media of this item. */
    public final MediaInfo b;

    public MediaQueueItem(int itemId, MediaInfo media) {
        this.itemId = itemId;
        this.b = media;
    }
}
