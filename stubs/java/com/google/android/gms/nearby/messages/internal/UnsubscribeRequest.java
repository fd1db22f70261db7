// Stand-in for the services library's nearby UnsubscribeRequest (not served here): a request to stop a subscription, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UnsubscribeRequestCreator;

public final class UnsubscribeRequest implements Parcelable {
    public static final Parcelable.Creator<UnsubscribeRequest> CREATOR = new UnsubscribeRequestCreator();

    public final int a_3;
    public final IInterface b;
    public final IInterface c;
    public final PendingIntent d;
    public final int e;
    public final String f;
    public final String g;
    public final boolean h;
    public final ClientAppContext i;

    public UnsubscribeRequest(int version, IBinder messageListener, IBinder callback, PendingIntent pendingIntent,
                              int messageListenerKey, String zeroPartyPackageName, String realClientPackageName,
                              boolean isIgnoringNearbyPermission, ClientAppContext clientAppContext) {
        this.a_3 = version;
        this.b = BinderInterface.wrap(messageListener);
        this.c = BinderInterface.wrap(callback);
        this.d = pendingIntent;
        this.e = messageListenerKey;
        this.f = zeroPartyPackageName;
        this.g = realClientPackageName;
        this.h = isIgnoringNearbyPermission;
        this.i = clientAppContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        UnsubscribeRequestCreator.writeUnsubscribeRequest(this, dest, flags);
    }
}
