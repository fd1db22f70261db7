// Stand-in for the renamed HTTP client's Call (library not served here): one prepared request, run blocking.
package unnamed;

import java.io.IOException;

public interface Call {
    Response execute() throws IOException;

    interface Factory {
        Call newCall(Request request);
    }
}
