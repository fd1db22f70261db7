// Stand-in for the video player library's HlsPlaylistParser (not served here): reads a master or media playlist.
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        String baseUri = connectionUrl.substring(0, connectionUrl.lastIndexOf('/') + 1);
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                return parseMaster(baseUri, lines);
            }
        }
        return parseMedia(baseUri, lines);
    }

    private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines) {
        List<HlsMasterPlaylist.Rendition> variants = new ArrayList<>();
        List<HlsMasterPlaylist.Rendition> audios = new ArrayList<>();
        List<HlsMasterPlaylist.Rendition> subtitles = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                Map<String, String> attributes = attributes(line);
                int width = -1, height = -1;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                int bitrate = (int) Long.parseLong(attributes.containsKey("BANDWIDTH")
                        ? attributes.get("BANDWIDTH") : "0");
                Representation format = new Representation(Integer.toString(variants.size()),
                        "application/x-mpegURL", bitrate, width, height, -1, -1, null,
                        attributes.get("CODECS"));
                variants.add(new HlsMasterPlaylist.Rendition(resolve(baseUri, lines.get(++i)),
                        format));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                String uri = attributes.get("URI");
                List<HlsMasterPlaylist.Rendition> target = "AUDIO".equals(type) ? audios
                        : "SUBTITLES".equals(type) ? subtitles : null;
                if (target != null) {
                    Representation format = new Representation(
                            attributes.containsKey("NAME") ? attributes.get("NAME")
                                    : Integer.toString(target.size()),
                            "AUDIO".equals(type) ? "audio/mp4a-latm" : "text/vtt", -1, -1, -1, -1,
                            -1, attributes.get("LANGUAGE"), null);
                    target.add(new HlsMasterPlaylist.Rendition(
                            uri == null ? null : resolve(baseUri, uri), format));
                }
            }
        }
        return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }

    private static HlsPlaylist parseMedia(String baseUri, List<String> lines) {
        List<HlsPlaylist.Segment> segments = new ArrayList<>();
        boolean ended = false;
        long startUs = 0;
        long segmentDurationUs = 0;
        // Only durations, segment URLs and the end tag are read, so encrypted, byte-range or
        // discontinuous segments come out as plain whole files; the library reads EXT-X-KEY,
        // EXT-X-BYTERANGE, EXT-X-DISCONTINUITY and EXT-X-MEDIA-SEQUENCE.
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                segmentDurationUs = (long) (Double.parseDouble(
                        comma < 0 ? value : value.substring(0, comma)) * 1000000);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.startsWith("#")) {
                segments.add(new HlsPlaylist.Segment(resolve(baseUri, line), startUs,
                        segmentDurationUs));
                startUs += segmentDurationUs;
                segmentDurationUs = 0;
            }
        }
        return new HlsPlaylist(baseUri, segments, !ended);
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    static String resolve(String baseUri, String uri) {
        if (uri.contains("://")) {
            return uri;
        }
        if (uri.startsWith("/")) {
            int hostEnd = baseUri.indexOf('/', baseUri.indexOf("://") + 3);
            return (hostEnd < 0 ? baseUri : baseUri.substring(0, hostEnd)) + uri;
        }
        return baseUri + uri;
    }
}
