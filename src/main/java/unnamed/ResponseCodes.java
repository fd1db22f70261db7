/*
 * Turns a billing response code into "code:text" form. Helper codes at -1000 and below are read
 * from one table, service codes 0 to 8 from another, and anything out of range gets a generic
 * text.
 */
package unnamed;

/**
 * Texts of the billing service's response codes (0 to 8) and of the helper's own codes (-1000
 * and below).
 */
final class ResponseCodes {

    private static final String[] SERVICE_CODES = {"0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable",
            "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};

    private static final String[] HELPER_CODES = {"0:OK", "-1001:Remote exception during initialization",
            "-1002:Bad response received", "-1003:Purchase signature verification failed", "-1004:Send intent failed",
            "-1005:User cancelled", "-1006:Unknown purchase response", "-1007:Missing token", "-1008:Unknown error",
            "-1009:Subscriptions not available", "-1010:Invalid consumption attempt"};

    private ResponseCodes() {
    }

    static String getResponseDesc(int code) {
        if (code <= -1000) {
            // Helper codes count down from -1000. For example, -1003 gives index 3,
            // "-1003:Purchase signature verification failed", while -1011 gives index 11, past the
            // 11 entries, and falls through to the unknown-helper text.
            int index = -1000 - code;
            if (index < HELPER_CODES.length) {
                return HELPER_CODES[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        // Codes from -999 to -1, and from 9 up, land here; for example, 9 becomes "9:Unknown".
        if (code < 0 || code >= SERVICE_CODES.length) {
            return code + ":Unknown";
        }
        return SERVICE_CODES[code];
    }
}
