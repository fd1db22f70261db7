// Stand-in for the services library's nearby message wrapper (not served here): one message as sent in a request, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Message;

public final class MessageWrapper implements Parcelable {
    public static final Parcelable.Creator<MessageWrapper> CREATOR = new Parcelable.Creator<MessageWrapper>() {
        @Override
        public MessageWrapper createFromParcel(Parcel in) {
            return new MessageWrapper(Message.CREATOR.createFromParcel(in));
        }

        @Override
        public MessageWrapper[] newArray(int size) {
            return new MessageWrapper[size];
        }
    };

    public final Message message;

    public MessageWrapper(Message message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the message inline, without the library's safe-parcel wrapper header.
        message.writeToParcel(dest, flags);
    }
}
