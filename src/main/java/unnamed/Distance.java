/*
 * Comparable distance measured in meters, with one shared default built by DistanceImpl's
 * no-argument constructor.
 */
package unnamed;

import com.google.android.gms.nearby.messages.internal.DistanceImpl;

public interface Distance extends Comparable<Distance> {

    double getMeters();

    /**
     * Shared default instance.
     */
    Distance DEFAULT_DISTANCE = new DistanceImpl();
}
