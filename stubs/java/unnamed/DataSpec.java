// Stand-in for the video player library's DataSpec (not served here): the part of a resource to read.
package unnamed;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    /** -1 to read to the end. */
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
