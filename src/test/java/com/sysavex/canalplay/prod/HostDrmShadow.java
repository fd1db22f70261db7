package com.sysavex.canalplay.prod;

import android.media.MediaDrm;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A device's DRM (Widevine, software level L3) opens sessions and makes key requests for the
 * licence server; the host's platform DRM answers nothing. Here a session is a number and a key
 * request carries the stream's init data as it is (nothing is signed).
 */
@Implements(MediaDrm.class)
public class HostDrmShadow {

    /**
     * Counted per MediaDrm instance.
     */
    private int sessions;

    @Implementation
    protected String getPropertyString(String name) {
        // Only securityLevel is answered; any other property is empty.
        return "securityLevel".equals(name) ? "L3" : "";
    }

    @Implementation
    protected byte[] openSession() {
        // One byte, raised before use, so the first session is 1. Past 127 the byte turns
        // negative, and after 256 sessions ids repeat.
        return new byte[]{(byte) ++sessions};
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) {
        // KeyRequest has no public constructor, so it and its fields are set by reflection.
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        // An empty default URL: the request names no licence server.
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }
}
