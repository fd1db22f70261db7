// Stand-in for the services library's CastMediaOptions (not served here): media intent, image picker and notification options, parcelable.
package com.google.android.gms.cast.framework.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CastMediaOptionsCreator;
import unnamed.ImagePicker;

public final class CastMediaOptions implements Parcelable {
    public static final Parcelable.Creator<CastMediaOptions> CREATOR = new CastMediaOptionsCreator();

    public final int a_3;
    public final String b;
    public final String c;
    public final ImagePicker d;
    public final NotificationOptions e;

    public CastMediaOptions(int version, String mediaIntentReceiverClassName, String expandedControllerActivityClassName,
                            IBinder imagePicker, NotificationOptions notificationOptions) {
        this.a_3 = version;
        this.b = mediaIntentReceiverClassName;
        this.c = expandedControllerActivityClassName;
        this.d = ImagePicker.ImagePickerStub.asInterface(imagePicker);
        this.e = notificationOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CastMediaOptionsCreator.writeToParcel(this, dest, flags);
    }
}
