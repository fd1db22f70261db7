/*
 * Binder interface for an image picker that takes media metadata and an int type and returns a
 * WebImage; it also reports a version number and a callbacks object. ImagePickerStub is the
 * receiving side: it decodes each incoming transaction by its code, calls the matching abstract
 * method and writes the answer into the reply. ImagePickerProxy is the calling side: it writes the
 * descriptor token and the arguments, sends the transaction and reads the reply. On both sides
 * code 1 is getImage, 2 is getImagePickerCallbacks and 3 is getVersion, and the order of values in
 * each parcel must match between them.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public interface ImagePicker extends IInterface {
    int getVersion() throws RemoteException;

    ObjectWrapper getImagePickerCallbacks() throws RemoteException;

    WebImage getImage(MediaMetadata metadata, int type) throws RemoteException;

    public abstract static class ImagePickerStub extends Binder implements ImagePicker {
        public ImagePickerStub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly when the caller runs in the same process.
            this.attachInterface(this, "com.google.android.gms.cast.framework.media.IImagePicker");
        }

        /**
         * Returns null for a null binder. If the binder's local interface is an ImagePicker, it
         * returns that object as is; otherwise it returns a proxy that forwards each call across
         * the binder.
         */
        public static ImagePicker asInterface(IBinder binder) {
            ImagePicker picker;
            if (binder == null) {
                picker = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.media.IImagePicker");
                picker = localInterface != null && localInterface instanceof ImagePicker
                        ? (ImagePicker) localInterface : new ImagePickerStub.ImagePickerProxy(binder);
            }

            return picker;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            MediaMetadata metadata = null;
            IBinder binder = null;
            WebImage image;
            ObjectWrapper callbacks;
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // For this code the stub answers with its descriptor string and does
                        // nothing else.
                        if (code == 1598968902) {
                            reply.writeString("com.google.android.gms.cast.framework.media.IImagePicker");
                            return true;
                        }

                        // Any code other than 1, 2, 3 and the descriptor query falls through to
                        // Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                    }

                    // enforceInterface checks the token the proxy wrote first, so a parcel built
                    // for another interface is rejected before any method runs.
                    data.enforceInterface("com.google.android.gms.cast.framework.media.IImagePicker");
                    // code is reused to hold the version result.
                    code = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                }

                data.enforceInterface("com.google.android.gms.cast.framework.media.IImagePicker");
                callbacks = this.getImagePickerCallbacks();
                reply.writeNoException();
                // A null callbacks object is sent as a null binder.
                if (callbacks != null) {
                    binder = callbacks.asBinder();
                }

                reply.writeStrongBinder(binder);
                return true;
            } else {
                data.enforceInterface("com.google.android.gms.cast.framework.media.IImagePicker");
                // An int flag comes before the metadata: non-zero means a parcelled MediaMetadata
                // follows, and zero means null. This mirrors how the proxy writes it.
                if (data.readInt() != 0) {
                    metadata = MediaMetadata.CREATOR.createFromParcel(data);
                }

                code = data.readInt();
                image = this.getImage(metadata, code);
                reply.writeNoException();
                // The reply uses the same flag scheme: 1 followed by the image, or 0 for no image.
                if (image != null) {
                    reply.writeInt(1);
                    image.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }

                return true;
            }
        }

        static final class ImagePickerProxy implements ImagePicker {
            private IBinder remote;

            ImagePickerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final int getVersion() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int version;
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IImagePicker");
                    // Flags of 0 make this a blocking call that waits for the reply.
                    this.remote.transact(3, data, reply, 0);
                    // readException rethrows any exception the remote side recorded, before the
                    // int result is read.
                    reply.readException();
                    version = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return version;
            }

            @Override
            public final WebImage getImage(MediaMetadata metadata, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                WebImage image;
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IImagePicker");
                    if (metadata != null) {
                        data.writeInt(1);
                        metadata.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(type);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // A zero flag means the remote returned no image, so null is returned. The
                    // early return inside try still runs the finally block.
                    if (reply.readInt() != 0) {
                        image = WebImage.CREATOR.createFromParcel(reply);
                        return image;
                    }

                    image = null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return image;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final ObjectWrapper getImagePickerCallbacks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                ObjectWrapper callbacks;
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IImagePicker");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped as an ObjectWrapper through that type's own
                    // stub.
                    callbacks = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return callbacks;
            }
        }
    }
}
