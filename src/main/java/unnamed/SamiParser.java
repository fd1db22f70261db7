/*
 * Downloads a SAMI subtitle file, turns it into time-sorted cues and answers which cue text to
 * show at a given playback time. The constructor starts the request. On success the body is parsed
 * on AsyncTask's serial executor, which fills cues in the background, so getCues finds nothing
 * until parsing has finished. Each block after a SYNC tag becomes one cue: its start is the tag's
 * number and its text is the remaining markup rendered with Html.fromHtml.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SamiParser {

    /**
     * Sorted by start time once parsing finishes, which the scan in findCueText relies on.
     */
    final ArrayList<Cue> cues = new ArrayList<>();

    /**
     * @param url - URL of the SAMI file.
     */
    public SamiParser(String url) {
        HttpRequester.ResponseCallback cb = new HttpRequester.ResponseCallback() {
            @Override
            public void onSuccess(int port, final byte[] data) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (data != null && data.length > 0) {
                            try {
                                String rawXML = new String(data, "UTF-8");
                                // Picks the first of four tag spellings found in the file; the
                                // file is split only on the chosen spelling.
                                String separator = "<SYNC start=";
                                if (rawXML.contains("<SYNC start=")) {
                                    separator = "<SYNC start=";
                                } else if (rawXML.contains("<SYNC START=")) {
                                    separator = "<SYNC START=";
                                } else if (rawXML.contains("<sync START=")) {
                                    separator = "<sync START=";
                                } else if (rawXML.contains("<sync start=")) {
                                    separator = "<sync start=";
                                }
                                // Any piece whose text before the first ">" is not an integer is
                                // skipped by the catch below; for example, a piece starting with
                                // "1000>" gives time 1000.
                                String[] subtitles = rawXML.split(separator);
                                for (String subtitle : subtitles) {
                                    try {
                                        int time = Integer.valueOf(subtitle.substring(0, subtitle.indexOf(">")));
                                        // Removes the time prefix and the common paragraph tags,
                                        // turns <br> into a space and collapses whitespace.
                                        subtitle = subtitle.replace(time + ">", "")
                                                .replace("<P CLASS=SUBTTL>", "").replace("<P CLASS=subttl>", "")
                                                .replace("<P class=SUBTTL>", "").replace("<P class=subttl>", "")
                                                .replace("\n", "").replace("\r", "")
                                                .replace("</BODY></SAMI>", "").replace("<br>", " ")
                                                .replaceAll("\\s+"," ").trim();
                                        Cue cue = new Cue();
                                        cue.startTimeMs = time;
                                        cue.text = Html.fromHtml(subtitle);
                                        cues.add(cue);
                                    } catch (Exception e) {
                                    }
                                }
                                if (cues.size() > 1)
                                    Collections.sort(cues);
                            } catch (Exception e) {
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR );
            }

            @Override
            public void onFailure(int port, byte[] data) {
            }
        };

        new HttpRequester().request(true,
            url, null,
            null,
            1, cb);

    }  // End constructor

    /**
     * Find text to show at a specific time.
     * @return - The text to show at a particular time, or null if none.
     */
    private Spanned findCueText(int timeMs) {
        Spanned text = null;

        // Each cue lasts until the next cue starts, and the last cue lasts 1500 ms. For example,
        // cues at 1000 and 4000 return the first cue for times 1000 to 3999 and the second for
        // 4000 to 5499.
        int numCues = cues.size();
        for (int i=0; i < numCues; i++) {
            if (i >= numCues - 1) {
                if (cues.get(i).startTimeMs <= timeMs &&
                        timeMs < cues.get(i).startTimeMs + 1500) {
                    text = cues.get(i).text;

                }
            } else if (cues.get(i).startTimeMs <= timeMs &&
                    timeMs < cues.get(i + 1).startTimeMs) {
                text = cues.get(i).text;
                break;
            }
        }

        return text;
    }

    public List<SubtitleCue> getCues(int timeMs) {
        android.text.Spanned cur = findCueText(timeMs);
        // Empty text, as from a blank cue, yields no cue at all.
        if (cur != null && cur.length() > 0) {
            return Collections.singletonList(new SubtitleCue(findCueText(timeMs)));
        } else {
            return Collections.emptyList();
        }
    }

    public final class Cue implements Comparable {
        public int startTimeMs;
        public android.text.Spanned text;

        @Override
        public final int compareTo(Object o) {
            return compareStart((Cue) o);
        }

        private int compareStart(Cue cue) {
            int rc=0;
            try {
                // Double.compare gives an ascending order of start times.
                rc = Double.compare(startTimeMs, cue.startTimeMs);
            } catch (Exception e) { }
            return rc;
        }
    }
}
