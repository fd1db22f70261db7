// Stand-in for the video player library's TextTrackRenderer (not served here): reads subtitle data and hands the cues on at their times.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextTrackRenderer extends SampleSourceTrackRenderer {

    /** Subtitle data is read this far ahead of the position. */
    private static final long READ_AHEAD_US = 10000000L;
    private static final Pattern TTML_PARAGRAPH =
            Pattern.compile("<(?:\\w+:)?p\\b([^>]*)>(.*?)</(?:\\w+:)?p>", Pattern.DOTALL);
    private static final Pattern TTML_TIME_ATTRIBUTE =
            Pattern.compile("\\b(begin|end|dur)\\s*=\\s*\"([^\"]*)\"");

    private final TextRenderer textRenderer;
    private final Handler handler;
    private final List<TimedCue> cues = new ArrayList<>();
    private List<SubtitleCue> shown = Collections.emptyList();
    private boolean inputEnded;
    private boolean loadedSinceReset;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper looper) {
        super(source);
        this.textRenderer = textRenderer;
        // A null looper fails here, since Handler needs one, while ExoPlayer's TextTrackRenderer
        // then calls the text renderer directly on the playback thread.
        this.handler = new Handler(looper);
    }

    @Override
    boolean handlesFormat(MediaFormat format) {
        String mime = format.b;
        return mime != null && (mime.startsWith("text/") || mime.contains("ttml")
                || mime.contains("vtt") || mime.contains("subrip"));
    }

    @Override
    void onEnabled(MediaFormat format, long positionUs) {
        reset();
    }

    @Override
    void onDisabled() {
        reset();
    }

    @Override
    void seekTo(long positionUs) {
        super.seekTo(positionUs);
        reset();
    }

    private void reset() {
        cues.clear();
        inputEnded = false;
        loadedSinceReset = false;
        show(Collections.<SubtitleCue>emptyList());
    }

    @Override
    void doSomeWork(long positionUs, boolean playing) throws IOException {
        super.doSomeWork(positionUs, playing);
        if (!isEnabled()) {
            return;
        }
        if (!inputEnded && (cues.isEmpty()
                || cues.get(cues.size() - 1).startUs < positionUs + READ_AHEAD_US)) {
            byte[] data = readSample(positionUs);
            loadedSinceReset = true;
            if (data == null) {
                inputEnded = true;
            } else if (data.length > 0) {
                // Parses on the playback thread, while ExoPlayer's renderer parses subtitles on a
                // thread of its own.
                parse(new String(data, StandardCharsets.UTF_8), cues);
                Collections.sort(cues, (a, b) -> Long.compare(a.startUs, b.startUs));
            }
        }
        List<SubtitleCue> active = new ArrayList<>();
        for (TimedCue cue : cues) {
            if (cue.startUs > positionUs) {
                break;
            }
            if (positionUs < cue.endUs) {
                active.add(cue.cue);
            }
        }
        if (!active.equals(shown)) {
            show(active);
        }
    }

    /**
     * ExoPlayer's TextTrackRenderer always reports ready so subtitles never hold back playback,
     * but this stub stays unready after a reset until one read from the source.
     */
    @Override
    boolean isReady() {
        return !isEnabled() || inputEnded || loadedSinceReset;
    }

    private void show(final List<SubtitleCue> active) {
        shown = active;
        handler.post(() -> textRenderer.onCues(active));
    }

    /** Reads WebVTT or SubRip cues ("a --> b"), or TTML paragraphs. */
    static void parse(String text, List<TimedCue> out) {
        if (text.contains("-->")) {
            String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
            for (int i = 0; i < lines.length; i++) {
                int arrow = lines[i].indexOf("-->");
                if (arrow < 0) {
                    continue;
                }
                long start = parseTime(lines[i].substring(0, arrow).trim());
                String endPart = lines[i].substring(arrow + 3).trim();
                long end = parseTime(endPart.split("\\s+")[0]);
                StringBuilder cueText = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                    if (cueText.length() > 0) {
                        cueText.append("<br>");
                    }
                    cueText.append(lines[++i]);
                }
                add(out, start, end, cueText.toString());
            }
        } else {
            Matcher paragraph = TTML_PARAGRAPH.matcher(text);
            while (paragraph.find()) {
                long begin = -1, end = -1, duration = -1;
                Matcher attribute = TTML_TIME_ATTRIBUTE.matcher(paragraph.group(1));
                while (attribute.find()) {
                    long value = parseTime(attribute.group(2));
                    if ("begin".equals(attribute.group(1))) {
                        begin = value;
                    } else if ("end".equals(attribute.group(1))) {
                        end = value;
                    } else {
                        duration = value;
                    }
                }
                if (end < 0 && begin >= 0 && duration >= 0) {
                    end = begin + duration;
                }
                add(out, begin, end, paragraph.group(2).replaceAll("<(?:\\w+:)?br\\s*/?>", "<br>"));
            }
        }
    }

    private static void add(List<TimedCue> out, long startUs, long endUs, String markup) {
        if (startUs < 0 || endUs <= startUs) {
            return;
        }
        // Keeps line breaks, drops other markup and resolves entities.
        String html = markup.replaceAll("<(?!br>)[^>]*>", "").trim();
        CharSequence cueText = Html.fromHtml(html);
        if (cueText.length() > 0) {
            out.add(new TimedCue(startUs, endUs, new SubtitleCue(cueText)));
        }
    }

    /** "hh:mm:ss.fff", "mm:ss.fff", "hh:mm:ss,fff", "hh:mm:ss:frames", or a number with h, m, s, ms or t. */
    static long parseTime(String time) {
        try {
            Matcher offset = Pattern.compile("^([0-9.]+)(h|m|s|ms|f|t)$").matcher(time);
            if (offset.matches()) {
                double value = Double.parseDouble(offset.group(1));
                switch (offset.group(2)) {
                    case "h": return (long) (value * 3600000000L);
                    case "m": return (long) (value * 60000000L);
                    case "s": return (long) (value * 1000000L);
                    case "ms": return (long) (value * 1000L);
                    // Frames count at a fixed 30 per second, and ticks at 10,000,000 per second
                    // (value / 10 microseconds), whereas ExoPlayer's TTML parser takes
                    // ttp:frameRate and ttp:tickRate from the document, defaulting to 30 and 1.
                    case "f": return (long) (value * 1000000L / 30);
                    default: return (long) (value / 10);
                }
            }
            String[] parts = time.replace(',', '.').split(":");
            double seconds = 0;
            int fields = parts.length == 4 ? 3 : parts.length;
            for (int i = 0; i < fields; i++) {
                seconds = seconds * 60 + Double.parseDouble(parts[i].trim());
            }
            long us = Math.round(seconds * 1000000);
            if (parts.length == 4) {
                us += Long.parseLong(parts[3].trim()) * 1000000L / 30;
            }
            return us;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static final class TimedCue {
        final long startUs;
        final long endUs;
        final SubtitleCue cue;

        TimedCue(long startUs, long endUs, SubtitleCue cue) {
            this.startUs = startUs;
            this.endUs = endUs;
            this.cue = cue;
        }
    }
}
