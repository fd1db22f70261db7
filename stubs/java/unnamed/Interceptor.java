// Stand-in for the renamed HTTP client's Interceptor (library not served here): a step that sees each request and passes it on.
package unnamed;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
