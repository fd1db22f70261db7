// Stand-in for the video player library's DefaultLoadControl (not served here): the allocator shared by the sample sources.
package unnamed;

public final class DefaultLoadControl {

    public final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }
}
