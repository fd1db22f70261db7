// Stand-in for the services library's nearby SubscribeRequest (not served here): a request to subscribe to messages, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;

import unnamed.SubscribeRequestCreator;

public final class SubscribeRequest implements Parcelable {
    public static final Parcelable.Creator<SubscribeRequest> CREATOR = new SubscribeRequestCreator();

    public final int a_3;
    public final IInterface b;
    public final Strategy c;
    public final IInterface d;
    public final MessageFilter e;
    public final PendingIntent f;
    public final int g;
    public final String h;
    public final String i;
    public final byte[] j;
    public final boolean k;
    public final IInterface l;
    public final boolean m;
    public final ClientAppContext n;
    public final boolean o;

    public SubscribeRequest(int version, IBinder messageListener, Strategy strategy, IBinder callback,
                            MessageFilter filter, PendingIntent pendingIntent, int messageListenerKey,
                            String zeroPartyPackageName, String realClientPackageName, byte[] hint,
                            boolean isIgnoringNearbyPermission, IBinder subscribeCallback,
                            boolean useRealClientApiKey, ClientAppContext clientAppContext,
                            boolean isDiscardingUnknownTypes) {
        this.a_3 = version;
        this.b = BinderInterface.wrap(messageListener);
        this.c = strategy;
        this.d = BinderInterface.wrap(callback);
        this.e = filter;
        this.f = pendingIntent;
        this.g = messageListenerKey;
        this.h = zeroPartyPackageName;
        this.i = realClientPackageName;
        this.j = hint;
        this.k = isIgnoringNearbyPermission;
        this.l = BinderInterface.wrap(subscribeCallback);
        this.m = useRealClientApiKey;
        this.n = clientAppContext;
        this.o = isDiscardingUnknownTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SubscribeRequestCreator.writeSubscribeRequest(this, dest, flags);
    }
}
