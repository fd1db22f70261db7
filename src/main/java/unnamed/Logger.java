/*
 * Four level methods call logChunked only while the static enabled flag is true, passing the
 * one-letter tags "w", "i", "d" and "e". On API 21 and above, with a non-null message, logChunked
 * cuts the text into 4000-character pieces: first each full piece in a loop, then the remainder,
 * with messages shorter than 4000 characters taking a separate branch that switches on the tag.
 * Below API 21, only the tag is switched on.
 */
package unnamed;

import android.os.Build;

public final class Logger {
    /**
     * Public and false by default, so no level method does anything until a caller sets it.
     */
    public static boolean enabled = false;

    public static void warn(String message) {
        if (enabled) {
            logChunked("w", message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            logChunked("i", message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            logChunked("d", message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            logChunked("e", message);
        }
    }

    private static void logChunked(String type, String message) {
        // A null message is skipped on API 21 and above; below that, the message is not examined
        // at all.
        if (Build.VERSION.SDK_INT >= 21) {
            if (message != null) {
                int textLength = message.length();
                // chunkSize is the number of full 4000-character pieces. For 9500 characters it is
                // 2, giving [0,4000), [4000,8000) and then the tail [8000,9500). For exactly 8000
                // characters the tail is the empty substring(8000,8000).
                int chunkSize = textLength / 4000;
                if (chunkSize > 0) {
                    for (int i = 0; i < chunkSize; i++) {
                        switch (type) {
                            case "i":
                                message.substring(i * 4000, (i + 1) * 4000);
                                break;
                            case "w":
                                message.substring(i * 4000, (i + 1) * 4000);
                                break;
                            case "d":
                                message.substring(i * 4000, (i + 1) * 4000);
                                break;
                            case "e":
                                message.substring(i * 4000, (i + 1) * 4000);
                                break;
                        }
                    }
                    switch (type) {
                        case "i":
                            message.substring(chunkSize * 4000, message.length());
                            break;
                        case "w":
                            message.substring(chunkSize * 4000, message.length());
                            break;
                        case "d":
                            message.substring(chunkSize * 4000, message.length());
                            break;
                        case "e":
                            message.substring(chunkSize * 4000, message.length());
                            break;
                    }
                } else {
                    // These constants are the hash codes of the one-character tags ('i' is 105,
                    // 'w' 119, 'd' 100, 'e' 101). The equals check confirms the match after the
                    // hash case.
                    switch (type.hashCode()) {
                        case 105:
                            if (type.equals("i")) {}
                            break;
                        case 119:
                            if ((type.equals("w"))) {}
                            break;
                        case 100:
                            if ((type.equals("d"))) {}
                            break;
                        case 101:
                            if ((type.equals("e"))) {}
                            break;
                    }
                }
            }
        } else {
            switch (type.hashCode()) {
                case 105:
                    if ((type.equals("i"))) {}
                    break;
                case 119:
                    if ((type.equals("w"))) {}
                    break;
                case 100:
                    if ((type.equals("d"))) {}
                    break;
                case 101:
                    if ((type.equals("e"))) {}
                    break;
            }
        }
    }
}
