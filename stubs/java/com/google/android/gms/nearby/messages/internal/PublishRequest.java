// Stand-in for the services library's nearby PublishRequest (not served here): a request to publish a message, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Strategy;

import unnamed.PublishRequestCreator;

public final class PublishRequest implements Parcelable {
    public static final Parcelable.Creator<PublishRequest> CREATOR = new PublishRequestCreator();

    public final int a_3;
    public final MessageWrapper b;
    public final Strategy c;
    public final IInterface d;
    public final String e;
    public final String f;
    public final boolean g;
    public final IInterface h;
    public final boolean i;
    public final ClientAppContext j;

    public PublishRequest(int version, MessageWrapper message, Strategy strategy, IBinder callback,
                          String zeroPartyPackageName, String realClientPackageName,
                          boolean isIgnoringNearbyPermission, IBinder publishCallback, boolean useRealClientApiKey,
                          ClientAppContext clientAppContext) {
        this.a_3 = version;
        this.b = message;
        this.c = strategy;
        this.d = BinderInterface.wrap(callback);
        this.e = zeroPartyPackageName;
        this.f = realClientPackageName;
        this.g = isIgnoringNearbyPermission;
        this.h = BinderInterface.wrap(publishCallback);
        this.i = useRealClientApiKey;
        this.j = clientAppContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PublishRequestCreator.writePublishRequest(this, dest, flags);
    }
}
