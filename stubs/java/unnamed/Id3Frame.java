// Stand-in for the video player library's Id3Frame (not served here): one ID3 metadata frame; none is decoded here.
package unnamed;

public class Id3Frame {
}
