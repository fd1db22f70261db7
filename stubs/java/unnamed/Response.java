// Stand-in for the renamed HTTP client's Response (library not served here): status, message and body of one exchange.
package unnamed;

public final class Response {
    public final Request request;
    public final int code;
    public final String message;
    public final ResponseBody body;
    /** Set when the answer came from a cache; this client keeps none, so it stays null. */
    public final Response cacheResponse;

    Response(Request request, int code, String message, ResponseBody body) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.body = body;
        this.cacheResponse = null;
    }
}
