package unnamed;

import android.util.Base64;

/**
 * Base64 decoding for the billing signature check: text that is not valid Base64 raises
 * StartupException.
 */
public final class Base642 {

    private Base642() {
    }

    /**
     * Only the parse error's message is carried into StartupException; its stack trace is not
     * kept.
     */
    public static byte[] decode(String s) throws StartupException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new StartupException(e.getMessage());
        }
    }
}
