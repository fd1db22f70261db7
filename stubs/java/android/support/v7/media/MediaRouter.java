// Stand-in for the mediarouter library's MediaRouter (not served here): the default route plus one cast route, found on the first scan.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    static final String DEFAULT_ROUTE_ID = "android/.support.v7.media.SystemMediaRouteProvider:DEFAULT_ROUTE";

    private static MediaRouter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private final RouteInfo castRoute;
    private RouteInfo selectedRoute;
    private MediaSessionCompat mediaSession;

    public static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final Bundle extras;

        RouteInfo(String id, String name, Bundle extras) {
            this.id = id;
            this.name = name;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + id + ", name=" + name + "}";
        }
    }

    private MediaRouter() {
        defaultRoute = new RouteInfo(DEFAULT_ROUTE_ID, "Phone", new Bundle());
        Bundle castExtras = new Bundle();
        // Video out (1) and audio out (4).
        new CastDevice("cast-device-1", "Cast device", 1 | 4).putInto(castExtras);
        castRoute = new RouteInfo("cast-device-1", "Cast device", castExtras);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * Unlike the library, which throws IllegalStateException when the router is used off the main
     * thread, this stub never checks the calling thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** Registers the callback; the first active scan finds the cast route and reports it as added. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        // The selector is only null-checked, so every callback hears of every route, while the
        // library reports a route only to callbacks whose selector it matches.
        synchronized (this) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
        if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MediaRouter.this) {
                        if (routes.contains(castRoute)) {
                            return;
                        }
                        routes.add(castRoute);
                    }
                    for (Callback c : callbacksCopy()) {
                        c.onRouteAdded(MediaRouter.this, castRoute);
                    }
                }
            });
        }
    }

    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private synchronized List<Callback> callbacksCopy() {
        return new ArrayList<>(callbacks);
    }

    public synchronized List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(routes));
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public synchronized RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /** Selects the route; callbacks hear of the unselected and the selected route on the main looper. */
    public void selectRoute(final RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        final RouteInfo old;
        synchronized (this) {
            // Any route is accepted, even one never added, whereas the library ignores an attempt
            // to select a removed or disabled route.
            if (route == selectedRoute) {
                return;
            }
            old = selectedRoute;
            selectedRoute = route;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback c : callbacksCopy()) {
                    c.onRouteUnselected(MediaRouter.this, old);
                }
                for (Callback c : callbacksCopy()) {
                    c.onRouteSelected(MediaRouter.this, route);
                }
            }
        });
    }

    public synchronized void setMediaSessionCompat(MediaSessionCompat session) {
        // The session is only stored, while the library ties the selected route's volume control
        // to it.
        mediaSession = session;
    }
}
