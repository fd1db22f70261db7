// Stand-in for the services library's Api (renamed; not served here): names one service a client can connect to.
package unnamed;

import android.content.Context;

public final class Api {
    /** A connected service client, as handed to an operation. */
    public interface AnyClient {
        void disconnect();
    }

    /** Options a service takes when it is added to a client. */
    public interface ApiOptions {
        /** Options that may be left out. */
        interface Optional extends ApiOptions {
        }
    }

    /** Identifies which connected client an operation runs on. */
    public static final class ClientKey {
    }

    interface ClientFactory {
        AnyClient connect(Context context, Object options, SmartLockApiClient owner);
    }

    final ClientKey key;
    final ClientFactory factory;

    Api(ClientKey key, ClientFactory factory) {
        this.key = key;
        this.factory = factory;
    }
}
