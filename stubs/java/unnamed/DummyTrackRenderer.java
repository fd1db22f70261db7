// Stand-in for the video player library's DummyTrackRenderer (not served here): a renderer with no tracks for an empty slot.
package unnamed;

public final class DummyTrackRenderer extends TrackRenderer {
}
