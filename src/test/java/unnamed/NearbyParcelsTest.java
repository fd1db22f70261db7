/*
 * Checks two groups of classes under Robolectric. The first test writes each nearby or bootstrap
 * object to a Parcel and reads it back through the class's public static CREATOR. It requires that
 * the reader used up exactly the bytes written, and that the copy matches the original field by
 * field through same(). The second test checks EddystoneUid and IBeaconId built from raw bytes:
 * their text form, equality and hash by content, and the length checks that reject wrong input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.bootstrap.Device;
import com.google.android.gms.nearby.bootstrap.request.StartScanRequest;
import com.google.android.gms.nearby.bootstrap.request.StopScanRequest;
import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.devices.NearbyDevice;
import com.google.android.gms.nearby.messages.devices.NearbyDeviceFilter;
import com.google.android.gms.nearby.messages.devices.NearbyDeviceId;
import com.google.android.gms.nearby.messages.internal.BleSignalImpl;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.DistanceImpl;
import com.google.android.gms.nearby.messages.internal.MessageType;
import com.google.android.gms.nearby.messages.internal.MessageWrapper;
import com.google.android.gms.nearby.messages.internal.PublishRequest;
import com.google.android.gms.nearby.messages.internal.RegisterStatusCallbackRequest;
import com.google.android.gms.nearby.messages.internal.SubscribeRequest;
import com.google.android.gms.nearby.messages.internal.UnpublishRequest;
import com.google.android.gms.nearby.messages.internal.UnsubscribeRequest;
import com.google.android.gms.nearby.messages.internal.Update;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nearby objects' parcel creators, and the beacon ids read from their bytes. */
@RunWith(RobolectricTestRunner.class)
public class NearbyParcelsTest {

    @Test
    public void eachCreatorReadsBackWhatItWrote() throws Exception {
        // Three separate binders are used, so a callback read back into the wrong slot compares
        // unequal.
        IBinder one = new Binder(), two = new Binder(), three = new Binder();
        // A real PendingIntent from the Robolectric application. same() compares it with equals
        // instead of walking its fields, although it is Parcelable.
        PendingIntent intent = PendingIntent.getService(RuntimeEnvironment.getApplication(), 3, new Intent("sync"), 0);
        ClientAppContext app = new ClientAppContext(1, "zero.party", "real.client", true, 2, "module");
        NearbyDeviceId id = new NearbyDeviceId(1, 2, new byte[]{1, 2, 3});
        NearbyDevice device = new NearbyDevice(1, "tv", new NearbyDeviceId[]{id}, new String[]{"a", "b"});
        // The message carries the device, which carries the id, so reading the message back also
        // runs the nested creators.
        Message message = new Message(1, "hello".getBytes(), "namespace", "type", new NearbyDevice[]{device});
        Strategy strategy = new Strategy(2, 1, 300, 1, true, 6, 3);
        // The filter holds one message type and one device filter, so same() walks both lists.
        MessageFilter filter = new MessageFilter(1, Collections.singletonList(new MessageType("namespace", "type")),
                Collections.singletonList(new NearbyDeviceFilter(1, 2, new byte[]{9, 8}, true)), true);
        // The loop reads CREATOR by reflection, so every object here must declare it as a public
        // static field. The requests reuse message, strategy, filter, app and the binders, so the
        // nested objects are compared again inside each request.
        List<Parcelable> objects = Arrays.<Parcelable>asList(
                new AppIdentifier("com.example.app"),
                new AppMetadata(Arrays.asList(new AppIdentifier("one"), new AppIdentifier("two"))),
                new Device(1, "00:11:22:33:44:55", "discovery", "service", (byte) 7),
                device, id, new NearbyDeviceFilter(1, 3, new byte[]{4}, false), message, filter, strategy,
                new BleSignalImpl(1, -60, -12), new DistanceImpl(1, 1, 2.5), app,
                new Update(1, 2, message, new DistanceImpl(1, 1, Double.NaN), new BleSignalImpl(1, -70, 4)),
                new PublishRequest(2, new MessageWrapper(message), strategy, one, "zero", "real", true, two, true, app),
                new SubscribeRequest(3, one, strategy, two, filter, intent, 5, "zero", "real", new byte[]{6}, true, three, true, app, true),
                new UnpublishRequest(1, new MessageWrapper(message), one, "zero", "real", true, app),
                new UnsubscribeRequest(1, one, two, intent, 4, "zero", "real", true, app),
                new RegisterStatusCallbackRequest(1, one, two, true, "zero", app),
                new StartScanRequest(1, (byte) 3, one, two),
                new StopScanRequest(1, one));
        for (Parcelable object : objects) {
            // Each object gets a fresh Parcel, which is recycled after its checks pass.
            Parcel parcel = Parcel.obtain();
            object.writeToParcel(parcel, 0);
            // The parcel must be rewound to 0 before reading; otherwise the creator would start
            // after the written data.
            parcel.setDataPosition(0);
            // getField finds only public fields, and get(null) works because CREATOR is static.
            Object back = ((Parcelable.Creator<?>) object.getClass().getField("CREATOR").get(null)).createFromParcel(parcel);
            String name = object.getClass().getSimpleName();
            // A creator that reads fewer or more values than were written leaves the position
            // apart from the size. For example, 40 bytes written but 36 read fails here.
            assertEquals(name + " read to its end", parcel.dataSize(), parcel.dataPosition());
            // The simple class name starts the failure path that same() builds.
            same(name, object, back);
            parcel.recycle();
        }
    }

    @Test
    public void beaconIdsFromTheirBytes() {
        byte[] uid = new byte[16];
        // Sets the bytes 0xf0 to 0xff. The cast stores 0xf0 as -16, yet the expected text prints
        // it as f0, so each byte must be printed unsigned.
        for (int i = 0; i < 16; i++) uid[i] = (byte) (0xf0 + i);
        assertEquals("EddystoneUid{id=f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff}", new EddystoneUid(uid).toString());
        // A separate array with the same content must be equal and hash alike, so both equality
        // and hash depend on the bytes, not on the array object.
        assertEquals(new EddystoneUid(uid.clone()), new EddystoneUid(uid));
        assertEquals(new EddystoneUid(uid.clone()).hashCode(), new EddystoneUid(uid).hashCode());
        // A 20-byte iBeacon id. The expected text shows bytes 0 to 15 as the proximity UUID, 16
        // and 17 as the major, and 18 and 19 as the minor.
        byte[] beacon = new byte[20];
        // Byte 15 set to 1 shows up as the last digit of the UUID.
        beacon[15] = 1;
        // The bytes 0x80 then 0x00 read as the signed 16-bit value -32768, so the major is printed
        // signed, not as 32768.
        beacon[16] = (byte) 0x80;
        beacon[19] = 5;
        IBeaconId iBeacon = new IBeaconId(beacon);
        assertEquals("IBeaconId{proximityUuid=00000000-0000-0000-0000-000000000001, major=-32768, minor=5}", iBeacon.toString());
        assertEquals(new IBeaconId(beacon.clone()), iBeacon);
        // Changing only the last byte, which belongs to the minor, must break equality.
        byte[] other = beacon.clone();
        other[19] = 6;
        assertNotEquals(new IBeaconId(other), iBeacon);
        // An Eddystone uid is rejected both when too short (15 bytes) and when too long (20
        // bytes), and the message must name the 16 bytes it needs.
        for (int length : new int[]{15, 20}) {
            try {
                new EddystoneUid(new byte[length]);
                // Reached only if the constructor accepted the wrong length.
                fail("an Eddystone uid of " + length + " bytes");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("16 bytes"));
            }
        }
        try {
            // The 16-byte uid is the wrong size for an iBeacon id, whose message names 20 total
            // bytes.
            new IBeaconId(uid);
            fail("an iBeacon id of 16 bytes");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("20 total bytes"));
        }
    }

    /** Field by field: the objects have no equals; callbacks compare by their binder. */
    private static void same(String path, Object a, Object b) throws IllegalAccessException {
        // Two nulls pass; a null against an object fails through assertEquals.
        if (a == null || b == null) {
            assertEquals(path, a, b);
        } else if (a instanceof IInterface) {
            // An interface read back from a parcel need not be the same object, but its binder
            // must be.
            assertEquals(path, ((IInterface) a).asBinder(), ((IInterface) b).asBinder());
        } else if (a.getClass().isArray() || a instanceof List) {
            // Lists are turned into arrays once. For real arrays, left and right stay null and the
            // elements are read through reflection, which also covers primitive arrays such as
            // byte[].
            Object[] left = a instanceof List ? ((List<?>) a).toArray() : null, right = b instanceof List ? ((List<?>) b).toArray() : null;
            int length = left != null ? left.length : Array.getLength(a);
            // Lengths are compared before walking, so a shorter copy fails here rather than with
            // an index error.
            assertEquals(path, length, right != null ? right.length : Array.getLength(b));
            for (int i = 0; i < length; i++) {
                // Paths grow with indexes, so a list's second element is reported as path[1].
                same(path + "[" + i + "]", left != null ? left[i] : Array.get(a, i), right != null ? right[i] : Array.get(b, i));
            }
        } else if (a instanceof Parcelable && !(a instanceof PendingIntent)) {
            // The classes must match first, because the same Field objects are then read from both
            // sides.
            assertEquals(path, a.getClass(), b.getClass());
            // Only fields declared by the class itself are walked, not those of its superclasses.
            for (Field field : a.getClass().getDeclaredFields()) {
                // Static fields such as CREATOR belong to the class, not to the object, and are
                // skipped.
                if (Modifier.isStatic(field.getModifiers())) continue;
                // Private fields can only be read after setAccessible.
                field.setAccessible(true);
                same(path + "." + field.getName(), field.get(a), field.get(b));
            }
        } else {
            // Everything else uses equals: boxed numbers, strings, plain binders and
            // PendingIntent. Double.equals treats NaN as equal to itself, so the NaN distance in
            // the Update compares equal.
            assertEquals(path, a, b);
        }
    }
}
