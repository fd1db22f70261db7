// Stand-in for the app-indexing API (renamed; not served here): starting and ending a view just completes with success.
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    private AppIndex() {
    }

    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();

    public static final Api API = new Api(CLIENT_KEY, new Api.ClientFactory() {
        @Override
        public Api.AnyClient connect(Context context, Object options, SmartLockApiClient owner) {
            return new Api.AnyClient() {
                @Override
                public void disconnect() {
                    // Recorded views are kept by AppIndexApi, not by the connection.
                }
            };
        }
    });

    public static final IndexApi AppIndexApi = new IndexApi();

    public static final class IndexApi {
        /** The actions being viewed now. */
        private final List<Action> current = new ArrayList<>();

        IndexApi() {
        }

        /**
         * Always completes at once with status 0 and only adds the action to a local list, whereas
         * the real API sends the view to Google Play services.
         */
        public PendingResult<Status> start(SmartLockApiClient client, Action action) {
            synchronized (current) {
                current.add(action);
            }
            return PendingResult.of(new Status(0));
        }

        public PendingResult<Status> end(SmartLockApiClient client, Action action) {
            synchronized (current) {
                for (int i = 0; i < current.size(); i++) {
                    Action started = current.get(i);
                    if (started.type.equals(action.type) && started.name.equals(action.name)) {
                        current.remove(i);
                        break;
                    }
                }
            }
            return PendingResult.of(new Status(0));
        }

        /** Same as start. */
        public PendingResult<Status> a(SmartLockApiClient client, Action action) {
            return start(client, action);
        }

        /** Same as end. */
        public PendingResult<Status> b(SmartLockApiClient client, Action action) {
            return end(client, action);
        }
    }
}
