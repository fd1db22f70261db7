// Stand-in for the video player library's DefaultAllocator (not served here): the buffer segment size for loads.
package unnamed;

public final class DefaultAllocator {

    public final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
