// Stand-in for the services library's cast NotificationOptions (not served here): the activity the media notification opens, parcelable.
package com.google.android.gms.cast.framework.media;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationOptions implements Parcelable {
    public static final Parcelable.Creator<NotificationOptions> CREATOR = new Parcelable.Creator<NotificationOptions>() {
        @Override
        public NotificationOptions createFromParcel(Parcel in) {
            return new NotificationOptions(in.readString());
        }

        @Override
        public NotificationOptions[] newArray(int size) {
            return new NotificationOptions[size];
        }
    };

    public final String targetActivityClassName;

    public NotificationOptions(String targetActivityClassName) {
        this.targetActivityClassName = targetActivityClassName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the target activity name, while the library's NotificationOptions also
        // carries the notification's actions, icons and timings.
        dest.writeString(targetActivityClassName);
    }
}
