// Stand-in for the video player library's CodecCounters (not served here): decoder statistics; nothing is decoded here.
package unnamed;

/**
 * This class holds no counters, unlike the library's class, whose fields count decoder events.
 */
public final class CodecCounters {
}
