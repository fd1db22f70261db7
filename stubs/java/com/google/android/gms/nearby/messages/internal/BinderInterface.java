// Part of the nearby stand-ins (not served here): a callback binder seen as the interface the parcel creators write back.
package com.google.android.gms.nearby.messages.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderInterface implements IInterface {
    private final IBinder binder;

    private BinderInterface(IBinder binder) {
        this.binder = binder;
    }

    /** The binder as the interface the creators write back, or null. */
    public static IInterface wrap(IBinder binder) {
        return binder == null ? null : new BinderInterface(binder);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
