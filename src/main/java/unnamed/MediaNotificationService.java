/*
 * Binder interface that forwards four service lifecycle calls across processes: create, start
 * command, bind and destroy. MediaNotificationServiceStub receives transactions, maps code 1 to
 * onCreate, 2 to onStartCommand, 3 to onBind and 4 to onDestroy, and writes any result to the
 * reply. MediaNotificationServiceProxy is the caller's side and writes the same token and argument
 * layout for each code. On both sides an Intent argument is preceded by a presence flag. Both
 * classes must change together whenever a method or its arguments change.
 */
package unnamed;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaNotificationService extends IInterface {
    void onCreate() throws RemoteException;

    int onStartCommand(Intent intent, int flags, int startId) throws RemoteException;

    IBinder onBind(Intent intent) throws RemoteException;

    void onDestroy() throws RemoteException;

    /**
     * The class is abstract and does not declare asBinder, so a concrete subclass supplies the
     * four lifecycle methods and its binder.
     */
    public abstract static class MediaNotificationServiceStub extends Binder implements MediaNotificationService {
        public MediaNotificationServiceStub() {
        }

        /**
         * A null binder gives null. A binder whose local interface matches is returned as is, and
         * any other binder is wrapped in a proxy.
         */
        public static MediaNotificationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                return localInterface != null && localInterface instanceof MediaNotificationService ? (MediaNotificationService) localInterface : new MediaNotificationServiceStub.MediaNotificationServiceProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                Intent intent;
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // For this code the stub replies with its descriptor string only.
                            if (code == 1598968902) {
                                reply.writeString("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                                return true;
                            }

                            return super.onTransact(code, data, reply, flags);
                        }

                        // Each branch first checks the token the proxy wrote and then calls the
                        // method. It then writes the no-exception marker, which the proxy's
                        // readException expects before any result.
                        data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                        this.onDestroy();
                        reply.writeNoException();
                        return true;
                    }

                    data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // A non-zero int means an Intent follows in the parcel; zero stands for a null
                    // Intent.
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else {
                        intent = null;
                    }

                    // The binder that onBind returns, which may be null, goes back as a strong
                    // binder reference.
                    IBinder binder = this.onBind(intent);
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }

                data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                } else {
                    intent = null;
                }

                // flags and startId are read after the Intent, in the same order the proxy writes
                // them.
                int startFlags = data.readInt();
                int startId = data.readInt();
                // code is reused for the int that onStartCommand returns.
                code = this.onStartCommand(intent, startFlags, startId);
                reply.writeNoException();
                reply.writeInt(code);
                return true;
            } else {
                data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                this.onCreate();
                reply.writeNoException();
                return true;
            }
        }

        static final class MediaNotificationServiceProxy implements MediaNotificationService {
            private IBinder remote;

            MediaNotificationServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final int onStartCommand(Intent intent, int flags, int startId) throws RemoteException {
                // Each proxy method obtains two parcels and recycles them in finally, so they go
                // back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // flags and then startId follow the Intent, matching the read order in
                    // onTransact for code 2.
                    data.writeInt(flags);
                    data.writeInt(startId);
                    this.remote.transact(2, data, reply, 0);
                    // readException rethrows an exception recorded by the remote side before the
                    // result is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final IBinder onBind(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder binder;
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The binder the remote onBind returned, possibly null, is handed back without
                    // being wrapped.
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binder;
            }

            @Override
            public final void onCreate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    this.remote.transact(1, data, reply, 0);
                    // The reply is checked even for a void call, so a remote failure shows up here
                    // as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onDestroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // Code 4 must match the onDestroy branch in onTransact.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
