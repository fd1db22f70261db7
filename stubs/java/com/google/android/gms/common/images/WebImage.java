// Stand-in for the services library's WebImage (not served here): an image url with its size, parcelable.
package com.google.android.gms.common.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class WebImage implements Parcelable {
    public static final Parcelable.Creator<WebImage> CREATOR = new Parcelable.Creator<WebImage>() {
        @Override
        public WebImage createFromParcel(Parcel in) {
            return new WebImage(Uri.CREATOR.createFromParcel(in), in.readInt(), in.readInt());
        }

        @Override
        public WebImage[] newArray(int size) {
            return new WebImage[size];
        }
    };

    public final Uri url;
    public final int width;
    public final int height;

    /**
     * Takes any width and height, while the library's WebImage throws IllegalArgumentException
     * when either is negative.
     */
    public WebImage(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Uri.writeToParcel(dest, url);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
