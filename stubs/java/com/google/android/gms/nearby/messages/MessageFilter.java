// Stand-in for the services library's nearby MessageFilter (not served here): which nearby messages a subscriber wants, parcelable.
package com.google.android.gms.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.devices.NearbyDeviceFilter;
import com.google.android.gms.nearby.messages.internal.MessageType;

import java.util.List;

import unnamed.MessageFilterCreator;

public final class MessageFilter implements Parcelable {
    public static final Parcelable.Creator<MessageFilter> CREATOR = new MessageFilterCreator();

    public final int b;
    public final List<MessageType> c;
    public final List<NearbyDeviceFilter> d;
    public final boolean e;

    public MessageFilter(int version, List<MessageType> messageTypes, List<NearbyDeviceFilter> deviceFilters,
                         boolean includeAllMyTypes) {
        this.b = version;
        this.c = messageTypes;
        this.d = deviceFilters;
        this.e = includeAllMyTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        MessageFilterCreator.writeMessageFilter(this, dest);
    }
}
