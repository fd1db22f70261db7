// Stand-in for the video player library's MP4 Track (not served here): the description of one track in the chunks.
package unnamed;

import com.google.android.exoplayer.MediaFormat;

public final class ChunkSpec {

    public static final int TYPE_VIDEO = 0x76696465;
    public static final int TYPE_AUDIO = 0x736f756e;
    public static final int TYPE_TEXT = 0x74657874;

    public final int id;
    public final int type;
    public final long timescale;
    public final long movieTimescale;
    public final long durationUs;
    public final MediaFormat mediaFormat;
    public final KeyInfo[] sampleDescriptionEncryptionBoxes;
    public final int nalUnitLengthFieldLength;
    public final long[] editListDurations;
    public final long[] editListMediaTimes;

    public ChunkSpec(int id, int type, long timescale, long movieTimescale, long durationUs,
                     MediaFormat mediaFormat, KeyInfo[] sampleDescriptionEncryptionBoxes,
                     int nalUnitLengthFieldLength, long[] editListDurations,
                     long[] editListMediaTimes) {
        this.id = id;
        this.type = type;
        this.timescale = timescale;
        this.movieTimescale = movieTimescale;
        this.durationUs = durationUs;
        this.mediaFormat = mediaFormat;
        this.sampleDescriptionEncryptionBoxes = sampleDescriptionEncryptionBoxes;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.editListDurations = editListDurations;
        this.editListMediaTimes = editListMediaTimes;
    }
}
