/*
 * Answers connectivity questions from the system ConnectivityManager and TelephonyManager.
 * isConnected checks only the active network. isConnectedNotSlow also classifies the link:
 * Ethernet or Wi-Fi counts as fast, and mobile counts only when getNetworkGeneration maps its
 * radio type to something other than "2G". Every method catches all exceptions and then falls back
 * to the pessimistic answer.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    /**
     * True when the active network is connected. A missing active network, or any exception,
     * gives false.
     */
    public static boolean isConnected(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: Ethernet down and Wi-Fi connected gives WIFI and true. Only mobile on EDGE gives
     * GSM, "2G" and false, while mobile on LTE gives "4G" and true. If the active network is
     * connected but none of the three types reports CONNECTED, the status stays TYPE_NOT_CONNECTED
     * and the result is true.
     */
    public static boolean isConnectedNotSlow(Context context) {
        boolean isConnectedNotSlow = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                isConnectedNotSlow = false;
            } else if (activeNetworkInfo.isConnected()) {
                String networkStatus = "TYPE_NOT_CONNECTED";

                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo ethernetNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Checked in priority order: Ethernet, then Wi-Fi, then mobile. The first type
                // that is available and CONNECTED wins.
                if (ethernetNetwork != null && ethernetNetwork.isAvailable() &&
                        ethernetNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    networkStatus =  "ETHERNET";
                } else if (wifiNetwork != null && wifiNetwork.isAvailable() &&
                        wifiNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    networkStatus =  "WIFI";
                } else if (mobileNetwork != null && mobileNetwork.isAvailable() &&
                        mobileNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    networkStatus =  "GSM";
                }

                if (networkStatus == "GSM") {
                    // Mobile types that getNetworkGeneration does not recognise also count as "2G"
                    // and so give false.
                    isConnectedNotSlow = !getNetworkGeneration(context).equals("2G");
                } else {
                    isConnectedNotSlow = true;
                }
            } else {
                isConnectedNotSlow = false;
            }
        } catch (Exception e) {
            // Any failure is reported as not connected.
        }

        return isConnectedNotSlow;
    }

    /**
     * Returns "2G", "3G" or "4G" from the telephony network type. Types missing from the switch,
     * including unknown ones, keep the "2G" default, and so does any exception.
     */
    private static String getNetworkGeneration(Context context) {
        String generation = "2G";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            int networkType = mTelephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    generation = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    generation = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generation = "4G";
                    break;
            }
        } catch (Exception e) {
            // Any failure is reported as 2G.
        }

        return generation;
    }

}
