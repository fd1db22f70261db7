/*
 * Replaces SearchManager.getSearchableInfo under Robolectric. It reads the named activity's
 * "android.app.searchable" meta-data from its manifest entry and passes that XML to
 * SearchableInfo's own private static parser. An activity without that meta-data gets null, and
 * any failure along the way is rethrown unchecked.
 */
package com.sysavex.canalplay.prod;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device's search service reads each activity's searchable meta-data (@xml/searchable here);
 * the host answers none. Here it is read the platform's way, from the activity's manifest entry.
 */
@Implements(SearchManager.class)
public class HostSearchShadow {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) {
        try {
            Context context = RuntimeEnvironment.getApplication();
            ActivityInfo info = context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
            // An activity that declares no searchable meta-data has no XML here, so it gets null
            // and is not searchable.
            if (xml == null) return null;
            // getActivityMetaData is static, so the invoke below passes null as its receiver.
            Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, org.xmlpull.v1.XmlPullParser.class, ComponentName.class);
            read.setAccessible(true);
            return (SearchableInfo) read.invoke(null, context, xml, name);
        } catch (Exception e) {
            // A missing activity (NameNotFoundException) and any reflection error become one
            // unchecked exception, so a failed lookup stops the caller instead of passing for "not
            // searchable".
            throw new IllegalStateException(e);
        }
    }
}
