package fr.evrenex.cansso.sdkandroid.util;

import android.content.Context;
import android.util.Log;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

/**
 * Fournit des méthodes utilitaires pour logger.
 * 
 */
public abstract class SdkLogging {

    /**
     * <p>
     * Vrai si le SDK est en mode log
     * </p>
     */
    private static Boolean LOG_ENABLED = true;

    /**
     * Rafraîchit le statut des logs du SDK.
     * 
     */
    public static void refreshStatus(Context context) {
        // Logging is turned off only on PROD; every other platform, ILEX included, turns it back
        // on. It starts as true before the first refresh.
        if (PassSdkConfig.Platform.PROD.equals(PassManager.getPassSdkConfig().getConfigPlatform())) {
            LOG_ENABLED = false;
        }
        else {
            LOG_ENABLED = true;
        }
    }

    /**
     * The level is ignored: either every level is enabled or none is.
     */
    public static boolean isLoggingEnabled(int levelLog) {
        return LOG_ENABLED;
    }

    /**
     * Log level VERBOSE
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void verbose(String pTag, String pMessage) {
        // The level methods only query the flag and write nothing; only the wtf methods below send
        // anything to Log.
        isLoggingEnabled(Log.VERBOSE);
    }

    /**
     * Log level VERBOSE
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void verbose(String pTag, String pMessage, Throwable pThrowable) {
        isLoggingEnabled(Log.VERBOSE);
    }

    /**
     * Log level DEBUG
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void debug(String pTag, String pMessage) {
        isLoggingEnabled(Log.DEBUG);
    }

    /**
     * Log level DEBUG
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void debug(String pTag, String pMessage, Throwable pThrowable) {
        isLoggingEnabled(Log.DEBUG);
    }

    /**
     * Log level INFO
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void info(String pTag, String pMessage) {
        isLoggingEnabled(Log.INFO);
    }

    /**
     * Log level INFO
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void info(String pTag, String pMessage, Throwable pThrowable) {
        isLoggingEnabled(Log.INFO);
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void warn(String pTag, String pMessage) {
        isLoggingEnabled(Log.WARN);
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void warn(String pTag, Throwable pThrowable) {
        isLoggingEnabled(Log.WARN);
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void warn(String pTag, String pMessage, Throwable pThrowable) {
        isLoggingEnabled(Log.WARN);
    }

    /**
     * Log level ERROR
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void error(String pTag, String pMessage) {
        isLoggingEnabled(Log.ERROR);
    }

    /**
     * Log level ERROR
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void error(String pTag, String pMessage, Throwable pThrowable) {
        isLoggingEnabled(Log.ERROR);
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     */
    public static void wtf(String pTag, String pMessage) {
        // The wtf variants are gated by the same global flag, with WARN passed as their level.
        if (isLoggingEnabled(Log.WARN)) {
            Log.wtf(pTag, pMessage);
        }
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void wtf(String pTag, Throwable pThrowable) {
        if (isLoggingEnabled(Log.WARN)) {
            Log.wtf(pTag, pThrowable);
        }
    }

    /**
     * Log level WARNING
     * 
     * @param pTag
     *            le tag du log
     * @param pMessage
     *            le message du log
     * @param pThrowable
     *            l'exception éventuelle
     */
    public static void wtf(String pTag, String pMessage, Throwable pThrowable) {
        if (isLoggingEnabled(Log.WARN)) {
            Log.wtf(pTag, pMessage, pThrowable);
        }
    }
}
