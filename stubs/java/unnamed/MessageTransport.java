// Stand-in for the services library's cast message sender interface (renamed; not served here).
package unnamed;

import java.io.IOException;

public interface MessageTransport {
    long nextRequestId();

    void sendMessage(String namespace, String message, long requestId) throws IOException;
}
