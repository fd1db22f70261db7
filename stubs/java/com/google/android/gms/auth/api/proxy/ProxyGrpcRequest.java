// Stand-in for the services library's proxied call request (not served here): a host, port, timeout, body and method, parcelable.
package com.google.android.gms.auth.api.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ProxyGrpcRequestCreator;

public final class ProxyGrpcRequest implements Parcelable {
    public static final Parcelable.Creator<ProxyGrpcRequest> CREATOR = new ProxyGrpcRequestCreator();

    public final int a;
    public final String b;
    public final int c;
    public final long d;
    public final byte[] e;
    public final String f;

    public ProxyGrpcRequest(int version, String hostname, int port, long timeoutMillis, byte[] body, String method) {
        this.a = version;
        this.b = hostname;
        this.c = port;
        this.d = timeoutMillis;
        this.e = body;
        this.f = method;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ProxyGrpcRequestCreator.writeProxyGrpcRequest(this, dest);
    }
}
