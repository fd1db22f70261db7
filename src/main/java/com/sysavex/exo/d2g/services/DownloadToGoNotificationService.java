/*
 * Turns download-lifecycle callbacks from an OfflineDownloader into system notifications, one per
 * downloaded item. All shared state lives in static fields: onCreate stores the context and
 * notification manager, configure supplies the colors and the activity that notifications open,
 * and setDownloadManager installs the shared listener as the downloader's secondary callback.
 * showNotification reads all of these, so all three must have run before the first event. Each
 * callback maps its event to a title, a French message, a progress value and an operation code.
 * showNotification turns these into color, ongoing and auto-cancel settings, progress, artwork and
 * a tap action, then posts the notification keyed by the item's productId.
 */
package com.sysavex.exo.d2g.services;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.sysavex.canalplay.prod.R;

import unnamed.OfflineDownloader;
import unnamed.StreamRecord;

public class DownloadToGoNotificationService extends Service {

    /**
     * Set only in onCreate; until the service has been created, showNotification cannot build
     * anything.
     */
    private static Context context;
    private static OfflineDownloader downloadManager;
    /**
     * Also set only in onCreate; every post and every cancel, including the listener's, goes
     * through it.
     */
    private static NotificationManagerCompat notificationManager;
    /**
     * When false, showNotification clears everything and posts nothing, so events are dropped
     * rather than queued.
     */
    private static boolean notificationsEnabled = true;
    private static int smallIconRes;
    private static int successColor;
    private static int errorColor;
    private static int ongoingColor;
    private static int pauseColor;
    /**
     * Both the source of the tap PendingIntent and the class it relaunches; if configure has not
     * run, showNotification fails when it builds the intent.
     */
    private static Activity activity;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        context = this;
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.cancelAll();
    }

    /**
     * Registers the static listener on the downloader, so every instance of this service shares
     * one callback and one set of notifications.
     */
    public static void setDownloadManager(OfflineDownloader downloadManager) {
        DownloadToGoNotificationService.downloadManager = downloadManager;
        downloadManager.secondaryCallback = listener;
    }

    public static void configure(int successColor, int errorColor, int ongoingColor, int pauseColor,
            Activity activity) {
        DownloadToGoNotificationService.successColor = successColor;
        DownloadToGoNotificationService.errorColor = errorColor;
        DownloadToGoNotificationService.ongoingColor = ongoingColor;
        DownloadToGoNotificationService.pauseColor = pauseColor;
        // The icon is fixed here rather than passed in, so it stays at its default of 0 until
        // configure runs.
        DownloadToGoNotificationService.smallIconRes = R.mipmap.ic_status;
        DownloadToGoNotificationService.activity = activity;
    }

    public static void setNotificationsEnabled(boolean notificationsEnabled) {
        DownloadToGoNotificationService.notificationsEnabled = notificationsEnabled;
        // The null check covers calls made before onCreate, when there is no manager yet to clear.
        if (!notificationsEnabled && notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the recreation runs onCreate
        // again, which clears stale notifications.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        try {
            // Any exception is swallowed so that stopSelf still runs when the app's task is swiped
            // away.
            notificationManager.cancelAll();
        } catch (Exception e) {
            /* do nothing */
        }
        stopSelf();
    }

    static void showNotification(StreamRecord item, String title, String content,
            int downloadProgress, int operationCode) {

        if (!notificationsEnabled) {
            notificationManager.cancelAll();
            return;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Show the notification in full on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        Bitmap bitmap169 = null;
        Bitmap bitmap34 = null;
        // Passed as the indeterminate flag of setProgress. Codes 1, 3 and 4 therefore show a
        // moving bar, while code 2 shows the real percentage.
        boolean ongoing = false;
        // Becomes auto-cancel, so finished, paused and error notifications (codes 0, 5, 6, 7)
        // disappear when tapped. In-progress ones stay.
        boolean dismissable = false;

        // Various operations to notification builder
        switch (operationCode) {

            // Done without errors
            case 0: {
                builder.setOngoing(false);
                builder.setColor(successColor);
                dismissable = true;
                break;
            }

            // Ongoing
            case 1: {
                builder.setOngoing(true);
                builder.setColor(ongoingColor);
                dismissable = false;
                ongoing = true;
                break;
            }

            // Ongoing with a value that should be displayed
            case 2: {
                builder.setOngoing(true);
                builder.setColor(ongoingColor);
                ongoing = false;
                dismissable = false;
                break;
            }

            // Ongoing un-cancelable
            case 3: {
                builder.setOngoing(true);
                builder.setColor(ongoingColor);
                ongoing = true;
                dismissable = false;
                break;
            }

            // Ongoing un-cancelable deletion
            case 4: {
                builder.setOngoing(true);
                builder.setColor(ongoingColor);
                ongoing = true;
                dismissable = false;
                break;
            }

            // Done without errors
            case 5: {
                builder.setOngoing(false);
                builder.setColor(successColor);
                ongoing = false;
                dismissable = true;
                break;
            }

            // Done with pause
            case 6: {
                builder.setOngoing(false);
                builder.setColor(pauseColor);
                ongoing = false;
                dismissable = true;
                break;
            }

            // Error
            case 7: {
                builder.setOngoing(false);
                builder.setColor(errorColor);
                dismissable = true;
                break;
            }
        }

        builder.setShowWhen(false);
        builder.setAutoCancel(dismissable);
        builder.setLocalOnly(true);

        if (item != null) {
            // For example, "Téléchargement" with an item titled "X" becomes "Téléchargement - X".
            title += " - " + item.title;
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(smallIconRes);

        // A negative value such as -1 shows no progress bar, and the text stays as set above.
        if (downloadProgress >= 0) {
            if (downloadProgress > 0) {
                if (item != null) {
                    // With an item, its fractional progress is used instead of the argument, so
                    // 0.42 gives 42 of 100 and badge number 42.
                    builder.setProgress(100, (int) (item.downloadProgress * 100), ongoing);
                    builder.setNumber((int) (item.downloadProgress * 100));
                } else {
                    builder.setProgress(100, downloadProgress, ongoing);
                    builder.setNumber(downloadProgress);
                }
                if (item != null) {
                    builder.setContentText(content + " " + describeDownloadedMinutes(item));
                } else {
                    builder.setContentText(content);
                }
            } else {
                // Zero draws an empty bar, which is what onLicenseRequested and onPaused pass.
                builder.setProgress(100, downloadProgress, ongoing);
                builder.setContentText(content);
                builder.setNumber(downloadProgress);
            }
        }

        if (item != null && item.bitmap169 != null) {
            // The stored byte arrays are decoded on every update, so each progress event decodes
            // the artwork again.
            bitmap169 = BitmapFactory.decodeByteArray(item.bitmap169, 0, item.bitmap169.length);
        }
        if (item != null && item.bitmap34 != null) {
            bitmap34 = BitmapFactory.decodeByteArray(item.bitmap34, 0, item.bitmap34.length);
        }

        if (bitmap34 != null) {
            builder.setLargeIcon(bitmap34);
        }

        // The expanded picture layout is used only when both images decode. With just the 3:4
        // image, it appears only as the large icon.
        if (bitmap169 != null && bitmap34 != null) {
            final NotificationCompat.BigPictureStyle bigPicture =
                    new NotificationCompat.BigPictureStyle(builder);
            if (item != null) {
                bigPicture.setBigContentTitle(title);
                if (downloadProgress > 0) {
                    bigPicture.setSummaryText(content + " " + describeDownloadedMinutes(item));
                } else {
                    bigPicture.setSummaryText(content);
                }
                bigPicture.bigLargeIcon(bitmap34);
                bigPicture.bigPicture(bitmap169);
                builder.setStyle(bigPicture);
            }
        }

        // Tapping relaunches the configured activity's own class, and the extra lets that activity
        // tell it was opened from a download notification.
        Intent intent = new Intent(activity, activity.getClass());

        intent.putExtra("INTENT_D2G_NOTIFICATION", true);
        builder.setContentIntent(
                PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        // On Android N and later, notifications are grouped under a summary notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCategory(Notification.CATEGORY_EVENT);
            builder.setGroup("CANALPLAY_ANDROID_NOTIF_GROUP");
            builder.setGroupSummary(false);
        }

        Notification n = builder.build();

        if (item != null) {
            // The productId is used as the tag with id 0, so each update replaces the item's
            // previous notification instead of adding a new one.
            notificationManager.notify(item.productId, 0, n);
        } else {
            // Item-less messages share the untagged id 0, so a newer message replaces an older
            // one.
            notificationManager.notify(0, n);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification summary = new NotificationCompat.Builder(context).setGroup(
                    "CANALPLAY_ANDROID_NOTIF_GROUP").setColor(ongoingColor).setSmallIcon(smallIconRes)

                    .setGroupSummary(true).build();
            // The group summary is posted under the group's name, so it leaves the item-less
            // message notification posted just above in place.
            notificationManager.notify("CANALPLAY_ANDROID_NOTIF_GROUP", 0, summary);
        }
    }

    /**
     * Each callback picks the operation code that sets the notification's style. 1 and 2 are in
     * progress, 3 is pausing, 4 is deleting, 0 and 5 are successes, 6 is paused, and 7 is an
     * error.
     */
    private static OfflineDownloader.DownloadCallback listener =
            new OfflineDownloader.DownloadCallback() {

                @Override public void onStarted(StreamRecord item) {
                    showNotification(item,
                            "Téléchargement",
                            "Préparation de la liste des fichiers à télécharger",
                            (int) item.downloadProgress * 100,
                            1);
                }

                @Override public void onLicenseRequested(StreamRecord item) {
                    showNotification(item, "Téléchargement", "Mise à jour de la licence", 0, 1);
                }

                @Override public void onProgress(StreamRecord item, int downloadPercentage) {
                    // Code 2 makes the bar show the real percentage, taken from the item's own
                    // progress rather than downloadPercentage.
                    showNotification(item, "Téléchargement", "En cours", downloadPercentage, 2);
                    new StringBuilder("onDownloadProgress ").append(item.title).append(" - ")
                            .append(downloadPercentage);
                }

                @Override public void onResumed(StreamRecord item) {
                    showNotification(item, "Pause", "Téléchargement interrompu", -1, 6);
                }

                @Override public void onPaused(StreamRecord item) {
                    showNotification(item, "Pause", "Préparation de la mise en pause", 0, 3);
                }

                @Override public void onQueued(StreamRecord item) {
                    showNotification(item, "Téléchargement", "Licence à jour", -1, 1);
                }

                @Override public void onWarned(StreamRecord item, String errorCode) {
                    showNotification(item, "Téléchargement", "Erreur de licence: " + errorCode, -1,
                            7);
                }

                @Override public void onCompleted(StreamRecord item) {
                    // The success text includes the item's locationEndDate, formatted however that
                    // value prints as a string.
                    showNotification(item,
                            "Téléchargement",
                            "Succès, licence valide jusqu'au " + item.locationEndDate,
                            -1,
                            0);
                }

                @Override public void onFailed(StreamRecord item, String errorCode) {
                    showNotification(item, "Téléchargement", "Erreur: " + errorCode, -1, 7);
                }

                @Override public void onStopped(StreamRecord item) {
                    showNotification(item,
                            "Suppression",
                            "Préparation de la liste des fichiers à supprimer",
                            -1,
                            4);
                }

                @Override public void onReady(StreamRecord item) {
                    showNotification(item, "Suppression", "Succès", -1, 5);
                }

                @Override public void onMessage(String message) {
                    // Clears every item's notification first, so the message is left alone in the
                    // shade.
                    notificationManager.cancelAll();
                    showNotification(null, "Erreur de téléchargement", message, -1, 7);
                }
            };

    private static String describeDownloadedMinutes(StreamRecord item) {

        // Integer division, so a duration of 5,400,000 gives 90 and any remainder is dropped.
        int totalMinutes = item.duration / 1000 / 60;

        // Scales by progress cubed, truncated to a whole percent. At progress 0.5 the cube is
        // 0.125, which gives 12, and 90 × 12 / 100 = 10, so the text reads "10 minutes
        // téléchargées".
        totalMinutes = totalMinutes * (int) (item.downloadProgress * item.downloadProgress
                * item.downloadProgress * 100) / 100;
        // Zero or one minute takes the singular French wording; anything larger takes the plural.
        if (totalMinutes <= 1) {
            return totalMinutes + " minute téléchargée";
        } else {
            return totalMinutes + " minutes téléchargées";
        }
    }
}
