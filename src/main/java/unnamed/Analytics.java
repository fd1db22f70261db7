/*
 * Builds key/value maps and forwards them to EventTracker as actions or states, labelling screen
 * views with a channel name that init chooses from DeviceUtils.deviceType. init must run before
 * trackScreen, because trackScreen starts its label from channelName. trackScreen stores the label
 * it builds in lastEvent. trackEvent, trackEventProperty and trackMap reuse that label as their
 * action name, so they report against the most recent screen, or a null name before any screen has
 * been tracked. Every tracking method catches any exception, so a tracking failure never reaches
 * the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public final class Analytics
{
    /**
     * Null until init runs. new StringBuilder(null) in trackScreen throws NullPointerException,
     * which is caught there, so no screen is tracked before init.
     */
    private static String channelName = null;

    /**
     * Cleared after the first screen tracked, whatever its name; from then on, any screen whose
     * name contains "Accueil" is skipped.
     */
    private static boolean firstTrackPending = true;

    /**
     * Full label of the last tracked screen, used as the action name by the methods that don't
     * take one.
     */
    private static String lastEvent;

    public static void init(Context context)
    {
        SessionTracker.init(context);

        // Device type 1 and device type 4 each get their own name, and every other value gets the
        // third.
        if (DeviceUtils.deviceType == 1) {
            channelName = "CplayMob";
        } else if (DeviceUtils.deviceType == 4) {
            channelName = "CplayTV";
        } else {
            channelName = "CplayTab";
        }
    }

    /**
     * The data string serves both as the action name and as the value stored under the variable
     * key.
     */
    public static void trackAction(String variable, String data) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put(variable, data);
            EventTracker.trackAction(data, map);

            Bundle params = new Bundle();
            params.putString(variable, data);
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }

    public static void trackEvent(String value) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("&&events", value);
            EventTracker.trackAction(lastEvent, map);
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }

    public static void trackEventProperty(String variable, String data, String action) {
        try
        {
            HashMap<String, Object> map = new HashMap<>();
            map.put(variable, data);
            map.put("&&events", action);
            EventTracker.trackAction(lastEvent, map);
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }

    public static void trackMap(HashMap<String, Object> data) {
        try
        {
            EventTracker.trackAction(lastEvent, data);
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }

    public static void trackProperty(String variable, String data) {
        try
        {
            HashMap<String, Object> map = new HashMap<>();
            map.put(variable, data);
            EventTracker.trackState(data, map);
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }

    public static void trackScreen(String screenName, String param1, String param2, String param3) {
        try {
            // While firstTrackPending is true, the short-circuit skips contains, so a null
            // screenName only reaches contains after the first screen.
            if ((!firstTrackPending) && (screenName.contains("Accueil")))
            {
                return;
            }

            // Each non-null part extends the label, and the label so far is stored under that
            // part's prop key. For example, channel C, screen "Films", param1 null and param2
            // "Drame" give prop4 "C - Films" and prop6 "C - Films - Drame", with no prop5.
            StringBuilder builder = new StringBuilder(channelName);
            HashMap<String, Object> data = new HashMap();

            data.put("channel", channelName);

            if (screenName != null)
            {
                builder.append(" - " + screenName);
                data.put("prop4", builder.toString());
            }

            if (param1 != null)
            {
                builder.append(" - " + param1);
                data.put("prop5", builder.toString());
            }

            if (param2 != null)
            {
                builder.append(" - " + param2);
                data.put("prop6", builder.toString());
            }

            if (param3 != null)
            {
                builder.append(" - " + param3);
                data.put("prop7", builder.toString());
            }

            lastEvent = builder.toString();
            data.put("&&events", "event3");
            EventTracker.trackState(lastEvent, data);

            // Reached only if trackState returned without throwing, so a failed first call leaves
            // the skip rule off.
            firstTrackPending = false;
        }
        catch (Exception e) {
            String.valueOf(e);
        }
    }
}
