// Stand-in for the services library's nearby message type (not served here): a namespace and a type, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class MessageType implements Parcelable {
    public static final Parcelable.Creator<MessageType> CREATOR = new Parcelable.Creator<MessageType>() {
        @Override
        public MessageType createFromParcel(Parcel in) {
            return new MessageType(in.readString(), in.readString());
        }

        @Override
        public MessageType[] newArray(int size) {
            return new MessageType[size];
        }
    };

    public final String namespace;
    public final String type;

    public MessageType(String namespace, String type) {
        this.namespace = namespace;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Bare strings, unlike the library's safe-parcel layout with a header.
        dest.writeString(namespace);
        dest.writeString(type);
    }
}
