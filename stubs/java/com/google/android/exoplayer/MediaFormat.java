// Stand-in for the video player library's MediaFormat (not served here): the format of one track as the player lists it.
package com.google.android.exoplayer;

import java.util.Collections;
import java.util.List;

public final class MediaFormat {

    public final String trackId;
    /** The mime type. */
    public final String b;
    public final int bitrate;
    public final long durationUs;
    /** The width in pixels, -1 when unknown. */
    public final int h;
    /** The height in pixels, -1 when unknown. */
    public final int i;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    public final List<byte[]> initializationData;
    public final boolean adaptive;

    private MediaFormat(String trackId, String mimeType, int bitrate, long durationUs, int width,
                        int height, int channelCount, int sampleRate, String language,
                        List<byte[]> initializationData, boolean adaptive) {
        this.trackId = trackId;
        this.b = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.h = width;
        this.i = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
        this.initializationData = initializationData == null
                ? Collections.<byte[]>emptyList() : initializationData;
        this.adaptive = adaptive;
    }

    /** A video format. */
    public static MediaFormat a(String trackId, String mimeType, int bitrate, int maxInputSize,
                                long durationUs, int width, int height,
                                List<byte[]> initializationData, String language) {
        // maxInputSize is ignored in this stub and not kept in the format, unlike the video player
        // library's MediaFormat, which stores it as a field.
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, width, height, -1, -1,
                language, initializationData, false);
    }

    /** An audio format. */
    public static MediaFormat a(String trackId, String mimeType, int bitrate, long durationUs,
                                int channelCount, int sampleRate,
                                List<byte[]> initializationData) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, -1, -1, channelCount,
                sampleRate, null, initializationData, false);
    }

    /** A text format. */
    public static MediaFormat a(String trackId, String mimeType, int bitrate, long durationUs,
                                String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, -1, -1, -1, -1, language,
                null, false);
    }

    /** A copy of this format marked as adaptive, for a track that switches between qualities. */
    public MediaFormat b() {
        return new MediaFormat(trackId, b, -1, durationUs, h, i, channelCount, sampleRate,
                language, initializationData, true);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + b + ", " + bitrate + ", " + h + "x" + i + ", "
                + language + ", " + durationUs + ")";
    }
}
