// Stand-in for the video player library's Id3Parser (not served here): the metadata parser handed to the metadata renderer.
package unnamed;

public final class Id3Parser {
}
