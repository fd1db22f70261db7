// Stand-in for the services library's MediaMetadata (not served here): a media's images, parcelable.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public final class MediaMetadata implements Parcelable {
    public static final Parcelable.Creator<MediaMetadata> CREATOR = new Parcelable.Creator<MediaMetadata>() {
        @Override
        public MediaMetadata createFromParcel(Parcel in) {
            MediaMetadata metadata = new MediaMetadata();
            in.readTypedList(metadata.b, WebImage.CREATOR);
            return metadata;
        }

        @Override
        public MediaMetadata[] newArray(int size) {
            return new MediaMetadata[size];
        }
    };

    /** The images, in order. */
    public final List<WebImage> b = new ArrayList<>();

    public boolean hasImages() {
        return !b.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(b);
    }
}
