// Stand-in for the services library's nearby Strategy (not served here): how nearby messages are published and found, parcelable.
package com.google.android.gms.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.StrategyCreator;

public final class Strategy implements Parcelable {
    public static final Parcelable.Creator<Strategy> CREATOR = new StrategyCreator();

    public final int d;
    public final int e;
    public final int f;
    public final int g;
    public final boolean h;
    public final int i;
    public final int j;

    public Strategy(int version, int broadcastScanStrategy, int ttlSeconds, int distanceType,
                    boolean isBleBeaconStrategy, int discoveryMedium, int discoveryMode) {
        this.d = version;
        this.e = broadcastScanStrategy;
        this.f = ttlSeconds;
        this.g = distanceType;
        this.h = isBleBeaconStrategy;
        this.i = discoveryMedium;
        this.j = discoveryMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        StrategyCreator.writeStrategy(this, dest);
    }
}
