// Stand-in for the services library's cast request callback (renamed; not served here): how a media command ended.
package unnamed;

public interface RequestCallback {
    void onAborted();

    void onResult(int statusCode, Object result);
}
