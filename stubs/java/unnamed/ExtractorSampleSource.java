// Stand-in for the video player library's ExtractorSampleSource (not served here): one media file; its tracks are told by its file type.
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    final DefaultAllocator allocator;
    private final List<MediaFormat> formats = new ArrayList<>();
    private boolean prepared;
    private boolean read;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    @Override
    public boolean prepare(long positionUs) {
        if (!prepared) {
            // Nothing is demuxed here: the file type gives the tracks; an MP4 header gives the
            // duration, which stays unknown otherwise.
            String path = uri.getLastPathSegment() == null ? ""
                    : uri.getLastPathSegment().toLowerCase(Locale.US);
            if (path.matches(".*\\.(vtt|webvtt)$")) {
                formats.add(MediaFormat.a("0", "text/vtt", -1, -1, null));
            } else if (path.matches(".*\\.srt$")) {
                formats.add(MediaFormat.a("0", "application/x-subrip", -1, -1, null));
            } else if (path.matches(".*\\.(mp3|m4a|aac|ogg|oga|wav|flac|opus)$")) {
                formats.add(MediaFormat.a("0", "audio/" + path.substring(path.lastIndexOf('.') + 1),
                        -1, path.endsWith(".m4a") ? probeMp4DurationUs() : -1, -1, -1, null));
            } else {
                long durationUs = probeMp4DurationUs();
                formats.add(MediaFormat.a("0", "video/avc", -1, -1, durationUs, -1, -1, null,
                        null));
                formats.add(MediaFormat.a("1", "audio/mp4a-latm", -1, durationUs, -1, -1, null));
            }
            prepared = true;
        }
        return true;
    }

    /** The duration from the movie header of an MP4 file, -1 when there is none. */
    private long probeMp4DurationUs() {
        long position = 0;
        try {
            for (int box = 0; box < 16; box++) {
                dataSource.open(new DataSpec(uri, position, -1));
                try {
                    byte[] header = readFully(8);
                    if (header == null) {
                        return -1;
                    }
                    long size = readUnsigned(header, 0, 4);
                    String type = new String(header, 4, 4, "US-ASCII");
                    if (size == 1) {
                        size = readUnsigned(readFully(8), 0, 8);
                    }
                    if (size < 8) {
                        return -1;
                    }
                    if ("moov".equals(type)) {
                        // The movie header comes first in the movie box.
                        byte[] child = readFully(8);
                        if (child == null || !"mvhd".equals(new String(child, 4, 4, "US-ASCII"))) {
                            return -1;
                        }
                        byte[] mvhd = readFully(32);
                        boolean wide = mvhd[0] == 1;
                        long timescale = readUnsigned(mvhd, wide ? 20 : 12, 4);
                        long duration = readUnsigned(mvhd, wide ? 24 : 16, wide ? 8 : 4);
                        return timescale <= 0 ? -1 : duration * 1000000L / timescale;
                    }
                    position += size;
                } finally {
                    dataSource.close();
                }
            }
        } catch (IOException | RuntimeException e) {
            // Not an MP4 file, or not readable here: the duration stays unknown.
        }
        return -1;
    }

    private byte[] readFully(int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int read = dataSource.read(data, done, length - done);
            if (read == -1) {
                return null;
            }
            done += read;
        }
        return data;
    }

    private static long readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    @Override
    public int getTrackCount() {
        return formats.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return formats.get(track);
    }

    @Override
    public void enable(int track, long positionUs) {
        read = false;
    }

    @Override
    public void disable(int track) {
    }

    @Override
    public void continueBuffering(int track, long positionUs) {
    }

    @Override
    public void seekTo(long positionUs) {
        read = false;
    }

    /** The whole file, once: only text tracks are read. */
    @Override
    public byte[] readSample(int track, long positionUs) throws IOException {
        if (read) {
            return null;
        }
        read = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        dataSource.open(new DataSpec(uri, 0, -1));
        try {
            int count;
            while ((count = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }

    @Override
    public void release() {
    }
}
