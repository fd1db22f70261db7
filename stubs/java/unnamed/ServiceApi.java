// Stand-in for the services library's cast service connection type (renamed; not served here).
package unnamed;

public final class ServiceApi {
    private ServiceApi() {
    }

    /** The connected cast client a media request runs on. */
    public interface Connection extends Api.AnyClient {
    }
}
