// Stand-in for the services library's ApplicationMetadata (not served here): the receiver application's id and name.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    public final String applicationId;
    /** The application name. */
    public final String c;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.c = name;
    }
}
