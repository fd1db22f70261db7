// Stand-in for the services library's object wrapper binder interface (renamed; not served here).
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    /** Wraps a local object in a binder, for handing it across an interface. */
    static ObjectWrapper wrap(final Object object) {
        return new Stub() {
            @Override
            public String toString() {
                return "ObjectWrapper{" + object + "}";
            }
        };
    }

    abstract class Stub extends Binder implements ObjectWrapper {
        static final String DESCRIPTOR = "unnamed.ObjectWrapper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for an in-process binder, a plain proxy for a remote one, null for null. */
        public static ObjectWrapper asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectWrapper) {
                return (ObjectWrapper) local;
            }
            return new ObjectWrapper() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
