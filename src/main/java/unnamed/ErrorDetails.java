package unnamed;

/**
 * Outcome of a billing call: code 0 is success and every other code is failure. The message always
 * ends with the code's description.
 */
public final class ErrorDetails {

    int responseCode;
    String message;

    public ErrorDetails(int i, String s) {
        responseCode = i;
        // A null or blank text falls back to the bare code description, so the message is never
        // empty.
        if(s == null || s.trim().length() == 0)
            message = ResponseCodes.getResponseDesc(i);
        else
            message = s + " (response: " + ResponseCodes.getResponseDesc(i) + ")";
    }

    /**
     * Returns whether this result represents a successful operation.
     */
    public final boolean isSuccess() {
        return responseCode == 0;
    }

    /**
     * Returns whether this result represents a failure.
     */
    public final boolean isFailure() {
        return !isSuccess();
    }

    public final String toString() {
        return (new StringBuilder()).append("IabResult: ").append(message).toString();
    }
}
