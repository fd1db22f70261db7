// Stand-in for the services library's nearby Message (not served here): a nearby message: content, type and namespace, parcelable.
package com.google.android.gms.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.devices.NearbyDevice;

import unnamed.MessageCreator;

public final class Message implements Parcelable {
    public static final Parcelable.Creator<Message> CREATOR = new MessageCreator();

    public final int a;
    public final byte[] b;
    public final String d;
    public final String c;
    public final NearbyDevice[] e;

    /**
     * Takes content of any length, while the library's Message throws when content exceeds
     * MAX_CONTENT_SIZE_BYTES.
     */
    public Message(int version, byte[] content, String namespace, String type, NearbyDevice[] devices) {
        this.a = version;
        this.b = content;
        this.d = namespace;
        this.c = type;
        this.e = devices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        MessageCreator.writeMessage(this, dest, flags);
    }
}
