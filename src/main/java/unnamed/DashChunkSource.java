/*
 * Supplies media chunks for playback from a segmented manifest. prepare() hands the manifest to
 * the parser, which calls back buildTracks or addTrack to fill the track list, the formats and the
 * chunk holders. selectTrack picks the current track, and getNextChunk then turns the playback
 * position, or the last queued chunk, into the next DashMediaChunk. For live manifests,
 * getNextChunk raises the static pendingRefresh flag when it reaches or passes the last chunk.
 * refreshManifest then swaps in the loader's newer manifest, shifts segmentOffset so chunk numbers
 * stay continuous, and starts a new load once the refresh period has passed. prepare must run
 * before the track calls, and selectTrack must run before getNextChunk, and before refreshManifest
 * on a live manifest.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import unnamed.DrmInitData.DrmInitDataBuilder;
import unnamed.DrmInitData.SchemeData;
import unnamed.Manifest.ManifestTrack;
import unnamed.Manifest.ProtectionElement;
import unnamed.ManifestParser.ManifestCallback;
import unnamed.Representation.BitrateComparator;
import unnamed.TrackSelector.SelectionState;

/**
 * A {@link ChunkSource} that builds its tracks from a {@link Manifest}, optionally restricting
 * video representations to the range between {@link #minBitrate} and {@link #maxBitrate}.
 */
public final class DashChunkSource implements ManifestCallback,
        ChunkSource {

    /**
     * Shift that packs an adaptation set index into the high bits of the key used by
     * chunkSourceHolders and formats, with the element index in the low 16 bits. For example, set
     * 2 and element 3 give (2 << 16) | 3 = 131075. getMediaFormat builds the same key with a
     * literal 16, so the two must stay equal.
     */
    private static final int REPRESENTATION_INDEX_KEY_SHIFT = 16;

    /**
     * Minimum time after the last manifest load before a refresh is requested.
     */
    private static final long DEFAULT_MANIFEST_REFRESH_PERIOD_MS = 5000;

    /**
     * Static bitrate bounds for video representations, shared by all instances. When both are zero
     * or below, nothing is filtered; otherwise a video representation is kept only if minBitrate
     * <= bitrate <= maxBitrate. They are read while tracks are built, so they must be set before
     * prepare.
     */
    public static int minBitrate = 0;
    public static int maxBitrate = 0;

    private final ManifestFetcher<Manifest> manifestLoader;
    private final DataSource dataSource;
    private final TrackSelector trackSelector;
    /**
     * Tracks in the order the parser reported them; the int passed to getFormat and selectTrack
     * indexes this list.
     */
    private final ArrayList<TrackInfo> tracks;
    /**
     * Keyed like formats and filled together with it in getMediaFormat, so each cached format has
     * a matching holder under the same key.
     */
    private final SparseArray<ChunkHolder> chunkSourceHolders;
    private final SparseArray<MediaFormat> formats;
    private final boolean live;
    /**
     * A single key entry built from the protection element, or null for unprotected content; it is
     * passed into every ChunkSpec.
     */
    private final KeyInfo[] encryptionKeys;
    private final SelectionState selectionState;
    private final DrmInitDataBuilder drmInitDataBuilder;
    private final ManifestParser manifestParser;
    /**
     * Static and stored in microseconds, because the constructor multiplies its millisecond
     * argument by 1000. Each new instance overwrites it for all others.
     */
    private static long liveEdgeOffset;
    /**
     * Span from the first to the last chunk start time of the last track that has chunks. It is
     * recomputed whenever a live stream starts from an empty queue.
     */
    private static long availabilityWindow;

    private Manifest manifest;
    private TrackInfo currentTrack;
    private IOException fatalError;
    /**
     * Chunk number of index 0 in the current manifest. Chunks carry chunkIndex + segmentOffset, so
     * their numbering keeps counting across live manifest refreshes.
     */
    private int segmentOffset;
    /**
     * Static, so shared by all instances. getNextChunk sets it when a live manifest runs out of
     * chunks, and refreshManifest clears it when it adopts a new manifest.
     */
    public static boolean pendingRefresh;
    private boolean prepared;

    /**
     * @param manifestLoader             A manifest loader.
     * @param manifestParser             Reports the tracks of a {@link Manifest} to this source.
     * @param dataSource                 A {@link DataSource} suitable for loading the media data.
     * @param trackSelector              Selects the representation to load for adaptive tracks.
     * @param liveEdgeOffsetMilliSeconds For live streams, the offset from the current time at which
     *                                   the live edge should be considered to be.
     */
    public DashChunkSource(ManifestFetcher<Manifest> manifestLoader,
                           ManifestParser manifestParser, DataSource dataSource,
                           TrackSelector trackSelector, long liveEdgeOffsetMilliSeconds) {
        // Takes whatever manifest the loader already holds as the initial one, so the loader must
        // have loaded it; the constructor reads that manifest's live flag and protection element.
        this(manifestLoader, manifestLoader.manifest, manifestParser, dataSource, trackSelector,
                liveEdgeOffsetMilliSeconds);
    }

    private DashChunkSource(ManifestFetcher<Manifest> manifestLoader, Manifest initialManifest,
                            ManifestParser manifestParser, DataSource dataSource,
                            TrackSelector trackSelector, long liveEdgeOffsetMilliSeconds) {
        this.manifestLoader = manifestLoader;
        this.manifest = initialManifest;
        this.manifestParser = manifestParser;
        this.dataSource = dataSource;
        this.trackSelector = trackSelector;
        DashChunkSource.liveEdgeOffset = liveEdgeOffsetMilliSeconds * 1000;
        this.selectionState = new SelectionState();
        this.tracks = new ArrayList<>();
        this.chunkSourceHolders = new SparseArray<>();
        this.formats = new SparseArray<>();
        // live stays fixed from the first manifest, while manifest.live is read from whichever
        // manifest is current; the code checks each of them in different places.
        this.live = initialManifest.live;
        ProtectionElement protectionElement = initialManifest.protectionElement;
        if (protectionElement != null) {
            // The copy loop below reads 16 bytes, so the decoded key id must be at least 16 bytes
            // long or an index exception is thrown.
            byte[] keyId = extractKeyId(protectionElement.data);
            encryptionKeys = new KeyInfo[] {new KeyInfo(true, 8, keyId)};
            drmInitDataBuilder = new DrmInitDataBuilder();
            // Init data: a fixed four-byte header followed by the 16-byte key id.
            byte[] psshData = new byte[20];
            psshData[0] = 8;
            psshData[1] = 0x01;
            psshData[2] = 0x12;
            psshData[3] = 0x10;

            for (int i = 0; i < 16; i++) {
                // add KeyId here
                psshData[i + 4] = keyId[i];
            }
            // Registers the init data under a fixed scheme UUID with the video/mp4 type; each
            // chunk receives this builder.
            drmInitDataBuilder.put(UUID.fromString("EDEF8BA9-79D6-4ACE-A3C8-27DCD51D21ED"),
                    new SchemeData("video/mp4", psshData));
        } else {
            encryptionKeys = null;
            drmInitDataBuilder = null;
        }
    }

    // ChunkSource implementation

    @Override
    public void maybeThrowError() throws IOException {
        // A stored fatal error takes priority over any loader error. A loader error is only thrown
        // after at least two failures, so a single failed refresh is tolerated.
        if (fatalError != null) {
            throw fatalError;
        } else {
            ManifestFetcher<Manifest> fetcher = manifestLoader;
            if (fetcher.loadException != null && fetcher.loadExceptionCount > 1) {
                throw fetcher.loadException;
            }
        }
    }

    @Override
    public boolean prepare() {
        // Repeated calls return the first outcome without parsing again.
        if (prepared) {
            return fatalError == null;
        }
        prepared = true;
        try {
            // The parser calls back buildTracks or addTrack on this object, which fills tracks,
            // formats and chunkSourceHolders.
            manifestParser.parse(manifest, this);
        } catch (IOException e) {
            fatalError = e;
        }
        return fatalError == null;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks.get(track).format;
    }

    @Override
    public void selectTrack(int track) {
        currentTrack = tracks.get(track);
        if (manifestLoader != null) {
            ManifestFetcher<Manifest> fetcher = manifestLoader;
            // The fetcher counts its enabled users. The first user clears earlier load errors so
            // that maybeThrowError does not throw stale failures; release decrements the same
            // count.
            if (fetcher.enabledCount++ == 0) {
                fetcher.loadExceptionCount = 0;
                fetcher.loadException = null;
            }
        }
    }

    @Override
    public void refreshManifest() {
        // Only live manifests are refreshed, and never after a fatal error.
        if (manifestLoader == null || !manifest.live || fatalError != null) {
            return;
        }
        Manifest newManifest = manifestLoader.manifest;
        // segmentOffset grows by the number of old-manifest chunks that come before the new
        // manifest's first chunk, measured on the current track.
        if (manifest != newManifest && newManifest != null) {
            ManifestTrack currentTrackInfo = manifest.tracks[currentTrack.trackIndex];
            int currentTrackChunkCount = currentTrackInfo.chunkCount;
            ManifestTrack newTrackInfo = newManifest.tracks[currentTrack.trackIndex];
            if (currentTrackChunkCount == 0 || newTrackInfo.chunkCount == 0) {
                // There's nothing to be able to synchronize.
                segmentOffset += currentTrackChunkCount;
            } else {
                // End of the old manifest's last chunk. For example, old chunks that start at 0, 2
                // and 4 s and last 2 s each end at 6 s. A new manifest that starts at 4 s then
                // overlaps, and the offset grows by whatever index getChunkIndex gives for 4 s.
                long currentTrackEndTimeUs =
                        currentTrackInfo.startTimes[currentTrackChunkCount - 1]
                                + currentTrackInfo.getChunkDuration(currentTrackChunkCount - 1);
                long newTrackStartTimeUs = newTrackInfo.startTimes[0];
                // A new start at or after the old end means a gap, so the whole old chunk count is
                // added.
                if (currentTrackEndTimeUs <= newTrackStartTimeUs) {
                    // There's a gap between the old manifest and the new one.
                    segmentOffset += currentTrackChunkCount;
                } else {
                    // This is the normal case where the old and the new manifest overlap. We need to
                    // recalculate the offset of the new manifest relative to the old one.
                    segmentOffset += currentTrackInfo.getChunkIndex(newTrackStartTimeUs);
                }
            }
            manifest = newManifest;
            pendingRefresh = false;
        }
        // A load starts only while a refresh is pending and more than five seconds have passed
        // since the last load completed.
        if (pendingRefresh && SystemClock.elapsedRealtime()
                > manifestLoader.manifestLoadCompleteTimestamp + DEFAULT_MANIFEST_REFRESH_PERIOD_MS) {
            // Example of the retry wait: after the third failure it is min(2 * 1000, 5000) = 2000
            // ms from the failure time, and from the sixth failure on it stays at 5000 ms.
            final ManifestFetcher<Manifest> fetcher = manifestLoader;
            // After a failed load, wait before retrying; the wait grows per failure up to five seconds.
            if (fetcher.loadException == null || SystemClock.elapsedRealtime()
                    >= fetcher.loadExceptionTimestamp
                    + Math.min((fetcher.loadExceptionCount - 1L) * 1000L, 5000L)) {
                // The loader is created lazily here, and release drops it when the last user goes
                // away.
                if (fetcher.loader == null) {
                    fetcher.loader = new Loader("manifestLoader");
                }
                // No second load is started while one is still running.
                if (!fetcher.loader.loading) {
                    fetcher.currentLoadable = new UriLoadable<>(fetcher.manifestUri, fetcher.uriDataSource,
                            fetcher.parser);
                    fetcher.currentLoadStartTimestamp = SystemClock.elapsedRealtime();
                    fetcher.loader.startLoading(fetcher.currentLoadable, fetcher);
                    // The listener is notified on its handler's thread, and only when both are
                    // set.
                    if (fetcher.eventHandler != null && fetcher.eventListener != null) {
                        fetcher.eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fetcher.eventListener.onManifestRefreshStarted();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void getNextChunk(List<? extends MediaChunk> queue, long playbackPosition,
                             ChunkOperationHolder out) {
        // After a fatal error no chunk is produced; maybeThrowError reports the error.
        if (fatalError != null) {
            out.chunk = null;
            return;
        }
        selectionState.queueSize = queue.size();
        // Adaptive tracks let the selector choose among their representations. A
        // single-representation track always uses its one representation, with reason code 2.
        if (currentTrack.representations != null) {
            trackSelector.getSelection(queue, playbackPosition, currentTrack.representations,
                    selectionState);
        } else {
            selectionState.format = currentTrack.representation;
            selectionState.reason = 2;
        }
        Representation selectedRepresentation = selectionState.format;
        // Stash the queue size so that we can check later that it hasn't changed.
        out.queueSize = selectionState.queueSize;
        if (selectedRepresentation == null) {
            out.chunk = null;
            return;
        }
        // If the queue size the selection reported still matches and the pending chunk already
        // uses the selected representation, that chunk is kept rather than rebuilt.
        if (out.queueSize == queue.size() && out.chunk != null
                && out.chunk.format.equals(selectedRepresentation)) {
            return;
        }
        out.chunk = null;

        ManifestTrack trackInfo = manifest.tracks[currentTrack.trackIndex];
        int trackLength = trackInfo.chunkCount;
        // An empty live manifest asks for a refresh; an empty static manifest ends the stream.
        if (trackLength == 0) {
            if (manifest.live) {
                pendingRefresh = true;
            } else {
                out.endOfStream = true;
            }
            return;
        }
        int chunkIndex;

        // With nothing queued, the start chunk comes from the playback position; otherwise it
        // follows the last queued chunk.
        if (queue.isEmpty()) {
            // For live streams the position is replaced by the live edge: the latest chunk end
            // over all tracks, minus liveEdgeOffset. For example, a latest end of 60,000,000 µs
            // with a 10 s offset starts playback at 50,000,000 µs.
            if (live) {
                Manifest heldManifest = this.manifest;
                long expectedLiveEdge;
                long liveEdgeKeyframeTimeUs = Long.MIN_VALUE;
                for (int i = 0; i < heldManifest.tracks.length; i++) {
                    ManifestTrack another = heldManifest.tracks[i];
                    if (another.chunkCount > 0) {
                        availabilityWindow = another.startTimes[another.chunkCount - 1]
                                - another.startTimes[0];
                        liveEdgeKeyframeTimeUs = Math.max(liveEdgeKeyframeTimeUs,
                                (another.startTimes[another.chunkCount - 1]
                                        + another.getChunkDuration(another.chunkCount - 1)));
                    }
                }
                expectedLiveEdge = liveEdgeKeyframeTimeUs - liveEdgeOffset;
                playbackPosition = expectedLiveEdge;
            }
            chunkIndex = trackInfo.getChunkIndex(playbackPosition);
        } else {
            // Queued chunks carry global numbers, so subtracting segmentOffset maps them into the
            // current manifest. For example, previous chunk 12 with offset 10 gives local index 12
            // + 1 - 10 = 3.
            MediaChunk previous = queue.get(out.queueSize - 1);
            chunkIndex = previous.chunkIndex + 1 - segmentOffset;
        }

        // A negative index means the next chunk has already dropped out of the manifest's window.
        if (live && chunkIndex < 0) {
            // This is before the first chunk in the current manifest.
            fatalError = new BehindLiveWindowException();
            return;
        }
        if (manifest.live) {
            if (chunkIndex >= trackLength) {
                // This is beyond the last chunk in the current manifest.
                pendingRefresh = true;
                return;
            } else if (chunkIndex == trackLength - 1) {
                // This is the last chunk in the current manifest. Request a refresh, but continue to
                // return the final chunk.
                pendingRefresh = true;
            }
        } else if (chunkIndex >= trackLength) {
            out.endOfStream = true;
            return;
        }

        // Only the last chunk of a static manifest gets an end time of -1; live chunks always get
        // start time plus duration.
        boolean isLastChunk = !manifest.live && chunkIndex == trackLength - 1;

        long startTimeUs = trackInfo.startTimes[chunkIndex];
        long endTimeUs = isLastChunk ? -1 : startTimeUs + trackInfo.getChunkDuration(chunkIndex);

        // Finds the manifest element whose representation equals the selected one; if none
        // matches, the method throws.
        int elementIndex = -1;
        for (int i = 0; i < trackInfo.elements.length; i++) {
            if (trackInfo.elements[i].representation.equals(selectedRepresentation)) {
                elementIndex = i;
                break;
            }
        }

        if (elementIndex == -1) {
            throw new IllegalStateException("Invalid format: " + selectedRepresentation);
        }

        // Uses the same key layout as getMediaFormat, so the holder and format built there for
        // this element are found.
        int globalElementKey = (currentTrack.trackIndex << REPRESENTATION_INDEX_KEY_SHIFT)
                | elementIndex;
        Uri uri = trackInfo.getUri(elementIndex, chunkIndex);

        // Requests the whole resource: offset 0 and length -1.
        DataSpec dataSpec = new DataSpec(uri, 0L, -1L);
        ChunkHolder holder = chunkSourceHolders.get(globalElementKey);
        DrmInitDataBuilder dib = drmInitDataBuilder;
        // The chunk number passed is global (chunkIndex + segmentOffset), and the next call turns
        // it back into a local index.
        out.chunk = new DashMediaChunk(dataSource, dataSpec, selectionState.reason, selectedRepresentation,
                startTimeUs, endTimeUs, chunkIndex + segmentOffset, startTimeUs,
                holder, formats.get(globalElementKey), currentTrack.maxWidth, currentTrack.maxHeight, dib);
    }

    @Override
    public void release() {
        // Mirrors the count in selectTrack; the last user releases and drops the shared loader.
        if (manifestLoader != null) {
            ManifestFetcher<Manifest> fetcher = manifestLoader;
            if (--fetcher.enabledCount == 0 && fetcher.loader != null) {
                fetcher.loader.release(null);
                fetcher.loader = null;
            }
        }
        selectionState.format = null;
        // Clearing fatalError lets a later getNextChunk produce chunks again.
        fatalError = null;
    }

    @Override
    public void buildTracks(Manifest manifest, int adaptationSetIndex,
                            int[] trackIndices) {
        // Builds one adaptive track from several elements of an adaptation set; nothing is added
        // when there is no track selector.
        if (trackSelector != null) {
            ManifestTrack adaptationSet = manifest.tracks[adaptationSetIndex];
            MediaFormat maxHeightMediaFormat = null;
            Representation[] representations = new Representation[trackIndices.length];
            int adaptiveMaxWidth = -1;
            int adaptiveMaxHeight = -1;
            for (int i = 0; i < representations.length; i++) {
                int trackIndex = trackIndices[i];
                representations[i] = adaptationSet.elements[trackIndex].representation;
                // As a side effect this also fills formats and chunkSourceHolders for each
                // element.
                MediaFormat mediaFormat = getMediaFormat(manifest, adaptationSetIndex,
                        trackIndex);

                // Keeps the format of the first element, then of each later element whose i
                // exceeds every earlier one, which is the same value whose maximum
                // adaptiveMaxHeight tracks.
                if (maxHeightMediaFormat == null || mediaFormat.i > adaptiveMaxHeight) {
                    maxHeightMediaFormat = mediaFormat;
                }
                adaptiveMaxWidth = Math.max(adaptiveMaxWidth, mediaFormat.h);
                adaptiveMaxHeight = Math.max(adaptiveMaxHeight, mediaFormat.i);
            }
            // Without bounds every representation is kept. In both branches the representations
            // are sorted with BitrateComparator before the track is built.
            if (minBitrate <= 0 && maxBitrate <= 0) {
                Arrays.sort(representations, new BitrateComparator());
                maxHeightMediaFormat = maxHeightMediaFormat.b();
                tracks.add(new TrackInfo(maxHeightMediaFormat, adaptationSetIndex, representations,
                        adaptiveMaxWidth, adaptiveMaxHeight));
            } else {
                // Non-video representations always pass; video ones are kept only within the
                // bounds. For example, bounds of 500000 and 2000000 keep a 1200000 video
                // representation and drop a 3000000 one.
                ArrayList<Representation> _rep = new ArrayList<>();
                for (int i = 0; i < representations.length; i++) {
                    if (!representations[i].mimeType.contains("video")) {
                        _rep.add(representations[i]);
                    } else {
                        if (minBitrate <= representations[i].bitrate && representations[i].bitrate <= maxBitrate) {
                            _rep.add(representations[i]);
                        }
                    }
                }
                Representation[] _representations = new Representation[_rep.size()];
                for (int i = 0, _repSize = _rep.size(); i < _repSize; i++) {
                    _representations[i] = _rep.get(i);
                }
                Arrays.sort(_representations, new BitrateComparator());
                // The max values passed on were gathered over every element, including the ones
                // the filter dropped.
                maxHeightMediaFormat = maxHeightMediaFormat.b();
                tracks.add(new TrackInfo(maxHeightMediaFormat, adaptationSetIndex, _representations,
                        adaptiveMaxWidth, adaptiveMaxHeight));
            }
        }
    }

    @Override
    public void addTrack(Manifest manifest, int adaptationSetIndex, int trackIndex) {
        // Adds a single-representation track. The format and its chunk holder are built and cached
        // even when the bitrate filter then drops the track.
        MediaFormat mediaFormat = getMediaFormat(manifest, adaptationSetIndex, trackIndex);
        Representation rep =
                manifest.tracks[adaptationSetIndex].elements[trackIndex].representation;
        // A missing or empty mime type counts as non-video, so that representation is always
        // added.
        if (!TextUtils.isEmpty(rep.mimeType)
                && rep.mimeType.contains("video")) {
            if (minBitrate <= 0 && maxBitrate <= 0) {
                tracks.add(new TrackInfo(mediaFormat, adaptationSetIndex, rep));
            } else {
                if (minBitrate <= rep.bitrate && rep.bitrate <= maxBitrate) {
                    tracks.add(new TrackInfo(mediaFormat, adaptationSetIndex, rep));
                }
            }
        } else {
            tracks.add(new TrackInfo(mediaFormat, adaptationSetIndex, rep));
        }
    }

    // Private methods.

    private MediaFormat getMediaFormat(Manifest manifest, int adaptationSetIndex,
                                       int trackIndex) {
        // Returns the cached format for this element; the first call also creates and stores the
        // element's chunk holder.
        int globalTrackIndex = (adaptationSetIndex << 16) | trackIndex;
        MediaFormat format = formats.get(globalTrackIndex);
        if (format == null) {
            // Duration depends on the initial manifest's live flag: live formats get -1, otherwise
            // the manifest duration is used.
            long durationUs = live ? -1L : manifest.duration;
            ManifestTrack adaptationSet = manifest.tracks[adaptationSetIndex];
            Representation representation = adaptationSet.elements[trackIndex].representation;
            byte[][] csd = adaptationSet.elements[trackIndex].privateData;
            String language = null;
            int trackElementType;
            // Adaptation set types 0, 1 and 2 map to video, audio and text; any other value
            // throws.
            switch (adaptationSet.type) {
                case 0:
                    trackElementType = ChunkSpec.TYPE_VIDEO;
                    language = !TextUtils.isEmpty(adaptationSet.language) ? adaptationSet.language :
                            representation.language;
                    List<byte[]> csdList;
                    // Video without private data gets codec data built from the representation's
                    // height and width.
                    if (csd != null) {
                        csdList = Arrays.asList(csd);
                    } else {
                        csdList = Collections.singletonList(CodecSpecificDataUtil.buildAvcData(representation.height,
                                representation.width));
                    }
                    format = MediaFormat.a(
                            representation.id, representation.mimeType, representation.bitrate, -1,
                            durationUs, representation.width, representation.height, csdList, language);
                    break;
                case 1:
                    trackElementType = ChunkSpec.TYPE_AUDIO;
                    format = MediaFormat.a(
                            representation.id, representation.mimeType, representation.bitrate, durationUs,
                            representation.channels, representation.sampleRate, Arrays.asList(csd));
                    break;
                case 2:
                    trackElementType = ChunkSpec.TYPE_TEXT;
                    language = !TextUtils.isEmpty(adaptationSet.language) ? adaptationSet.language :
                            representation.language;
                    format = MediaFormat.a(
                            representation.id, representation.mimeType, representation.bitrate, durationUs,
                            language);
                    break;
                default:
                    throw new IllegalStateException("Invalid type: " + adaptationSet.type);
            }
            // Only video specs get 4 in this argument and all others get -1; the spec carries
            // encryptionKeys when the content is protected.
            ChunkSpec chunkSpec = new ChunkSpec(trackIndex, trackElementType, adaptationSet.id,
                    -1L, durationUs, format, encryptionKeys,
                    (trackElementType == ChunkSpec.TYPE_VIDEO) ? 4 : -1,
                    null, null);
            ChunkWrapper chunkWrapper = new ChunkWrapper(3, chunkSpec);
            // The format and the holder are stored under the same key that getNextChunk rebuilds.
            formats.put(globalTrackIndex, format);
            chunkSourceHolders.put(globalTrackIndex, new ChunkHolder(chunkWrapper));
        }
        return format;
    }

    private static byte[] extractKeyId(byte[] initData) {
        // The init data is read one character per two bytes; the key id sits between <KID> tags.
        StringBuilder stringBuilder = new StringBuilder();

        // Only the even-indexed bytes are kept, so each two-byte unit becomes one char; for
        // example, the bytes 60, 0, 75, 0 give "<K".
        for (int i = 0; i < initData.length; i += 2) {
            stringBuilder.append((char) initData[i]);
        }
        String keyIdAsString = stringBuilder.toString();
        // If either tag is missing, indexOf returns -1 and the substring call below throws.
        int start = keyIdAsString.indexOf("<KID>");
        int end = keyIdAsString.indexOf("</KID>");
        // start + 5 skips the five characters of "<KID>".
        byte[] keyId =
                Base64.decode(keyIdAsString.substring(start + 5, end), Base64.DEFAULT);
        // Reorder the little-endian GUID fields into big-endian byte order.
        swapBytes(keyId, 0, 3);
        swapBytes(keyId, 1, 2);
        swapBytes(keyId, 4, 5);
        swapBytes(keyId, 6, 7);

        return keyId;
    }

    private static void swapBytes(byte[] data, int first, int second) {
        byte temp = data[first];
        data[first] = data[second];
        data[second] = temp;
    }

    /**
     * Describes one selectable track as either a single representation or an adaptive array. The
     * other field is null, and getNextChunk chooses its path by checking representations.
     */
    static final class TrackInfo {

        public final MediaFormat format;
        /**
         * Index into manifest.tracks, meaning the adaptation set, not an element within it.
         */
        final int trackIndex;
        final Representation[] representations;
        final Representation representation;
        final int maxWidth;
        final int maxHeight;

        /**
         * @param format MediaFormat for this track.
         * @param trackIndex Manifest Track index.
         */
        public TrackInfo(MediaFormat format, int trackIndex, Representation representation) {
            this.format = format;
            this.trackIndex = trackIndex;
            this.representation = representation;
            this.representations = null;
            // Single-representation tracks pass -1 for both maxima to each chunk.
            this.maxWidth = -1;
            this.maxHeight = -1;
        }

        public TrackInfo(MediaFormat format, int trackIndex, Representation[] representations,
                         int maxWidth, int maxHeight) {
            this.format = format;
            this.trackIndex = trackIndex;
            this.representations = representations;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.representation = null;
        }
    }

}
