// Stand-in for the services library's nearby distance (not served here): an estimated distance in meters, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Distance;
import unnamed.DistanceImplCreator;

public final class DistanceImpl implements Distance, Parcelable {
    public static final Parcelable.Creator<DistanceImpl> CREATOR = new DistanceImplCreator();

    public final int b;
    /** The accuracy: 1 low. */
    public final int c;
    /** The distance in meters; NaN when unknown. */
    public final double d;

    public DistanceImpl(int version, int accuracy, double meters) {
        this.b = version;
        this.c = accuracy;
        this.d = meters;
    }

    /** An unknown distance. */
    public DistanceImpl() {
        this(1, 1, Double.NaN);
    }

    @Override
    public double getMeters() {
        return d;
    }

    /** Nearer first; unknown distances come last. */
    @Override
    public int compareTo(Distance other) {
        return Double.compare(getMeters(), other.getMeters());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DistanceImplCreator.writeToParcel(this, dest);
    }
}
