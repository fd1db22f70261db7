/*
 * Posts recommendation notifications. A refresh loop starts ten seconds after the service is
 * created and repeats every hour; each pass cancels the current notifications and calls loadRecos.
 * loadRecos stops if the pass token, the default profile token or the auth token is empty.
 * Otherwise it cancels any running task and, on a background thread, fetches recommendations and
 * turns each one into a notification with an image, a background URI and a pending intent that
 * opens LeanbackDetailActivity. One RecoNotification object holds the per-item values and the
 * notification manager and is reused for every item.
 */
package com.sysavex.canalplay.prod.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import unnamed.AuthManager;
import unnamed.Content;
import unnamed.HttpRequester;
import unnamed.Logger;
import unnamed.PassSdkHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateRecosService extends Service {

    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    private static UpdateRecosService instance;

    /**
     * Created on the first refresh and kept afterwards; loadRecos writes into it from its
     * background thread.
     */
    private RecoNotification notification;

    public static UpdateRecosService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler.removeCallbacksAndMessages(null);
        // The first refresh runs 10 s after creation, and refreshTask then reschedules itself.
        handler.postDelayed(refreshTask, 10000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the one-hour delay between refreshes.
     */
    private final int _1H = 60 * 60 * 1000;
    /**
     * A service's fields are initialised on the main thread, so this handler, and therefore
     * refreshTask, runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug( "!!!! UpdateRecosService !!!!" );
            // The holder is built once with the application context and reused by later runs.
            if ( notification == null ) {
                RecoNotification created = new RecoNotification();
                created.context = App.appContext;
                notification = created;
                if ( notification.notificationManager == null ) {
                    notification.notificationManager = (NotificationManager) notification.context.getSystemService( Context.NOTIFICATION_SERVICE );
                }
            }
            // This clears every notification this app has posted, not only recommendations, before
            // a new set is loaded.
            notification.notificationManager.cancelAll();
            loadRecos();
            // The loop reschedules itself whether or not loadRecos posted anything.
            handler.postDelayed( this, _1H );
        }
    };

    /**
     * Both sizes are divided by App.textScale before resizing; with a scale of 2, for example,
     * both dimensions are halved.
     */
    private final int imageWidth = App.resources.getInteger( R.integer.img34W );
    private final int imageHeight = App.resources.getInteger( R.integer.img34H );
    private final HttpRequester recoLoader = new HttpRequester();
    private AsyncTask<Void, Void, Void> recoTask;

    public final void loadRecos() {
        // All three tokens are needed to build the request; if any is empty, nothing is fetched.
        if ( TextUtils.isEmpty( PassManager.getPassToken( App.appContext ) ) ||
                TextUtils.isEmpty( PassSdkHelper.getDefaultProfileEncodedToken() ) ||
                TextUtils.isEmpty( AuthManager.token ) ) {
            return;
        }
        // Only one load runs at a time: the previous task is cancelled, with interruption, before
        // the new one is created.
        if ( recoTask != null ) {
            recoTask.cancel( true );
            recoTask = null;
        }
        recoTask = new AsyncTask<Void, Void, Void>() {

            final ArrayList<Content> recos = new ArrayList();

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String urlReco = App.baseUrl +
                            "/spideo/" + PassSdkHelper.getDefaultProfileEncodedToken() +
                            "/get/recommendation/" + AuthManager.token +
                            "?offers=SVOD&image=34&get=20";

                    Logger.debug( "urlReco: "+urlReco );
                    byte[] resp = HttpRequester.request( false , urlReco , null , null , 1 );
                    if (resp == null) Logger.debug( "response: " + null);
                    else Logger.debug( "response: " + new String( resp ));

                    // Any request or JSON failure lands in the outer catch, which ends the task
                    // without posting anything.
                    JSONObject json = new JSONObject( new String( resp ) );
                    Content.parseList( recos , json.getJSONArray( "contents" ) );
                    // Reversing the list means the first item of the response gets the highest
                    // notification ID; with 20 items it gets ID 19.
                    Collections.reverse( recos );

                    byte[] image;
                    Bitmap bitmap;
                    String bgKey;
                    final int count = recos.size();
                    for (int i = 0; i < count ; i++) {
                        image = null;
                        try {
                            // The bitmap is re-encoded as WEBP bytes so it can be passed to the
                            // detail screen as an extra; if loading fails, image stays null and
                            // the notification is still built.
                            try {
                                bitmap = App.imageLoader.load( recos.get( i ).urlImage )
                                        .resize( (int) ( imageWidth / App.textScale ) , (int) ( imageHeight / App.textScale ) ).fit().get();
                                // Convert to webp
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress( Bitmap.CompressFormat.WEBP , 100 , stream );
                                image = stream.toByteArray();
                            } catch ( Exception ex ) {
                            } catch ( OutOfMemoryError ex ) {
                                image = null;
                                App.clearImageCache();
                            }

                            // Swaps the 1242 path segment and file-name part for 1217; for
                            // example, a/1242/b1242.jpg becomes a/1217/b1217.jpg.
                            bgKey = recos.get( i ).urlImage.replace( "/1242/" , "/1217/" ).replace( "1242." , "1217." );
                            // Every per-item field of the shared holder is overwritten here, so it
                            // reflects only the item currently being built.
                            notification.notificationId = i;
                            notification.color = App.resources.getColor(R.color.cLeanbackPrimary);
                            notification.title = recos.get( i ).title;
                            notification.text = "StreamBox";
                            notification.smallIcon = R.mipmap.ic_status;
                            notification.backgroundKey = bgKey;
                            notification.imageUrl = recos.get( i ).urlImage;
                            // Intent
                            Intent contentIntent = new Intent( UpdateRecosService.this , LeanbackDetailActivity.class );
                            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create( UpdateRecosService.this );
                            // Synthetic back stack for the detail activity
                            taskStackBuilder.addNextIntent( contentIntent );
                            // Pass the reco and its image to the detail screen
                            contentIntent.putExtra("INTENT_PARENT", recos.get(i).json.toString());
                            contentIntent.putExtra("image", image);
                            // A distinct action for each index keeps the pending intents from
                            // matching one another; with request code 0 and FLAG_UPDATE_CURRENT,
                            // matching intents would share one PendingIntent and overwrite its
                            // extras.
                            contentIntent.setAction("INTENT_RECO_" + i);
                            notification.contentIntent = taskStackBuilder.getPendingIntent( 0 , PendingIntent.FLAG_UPDATE_CURRENT );

                            if ( notification.notificationManager == null ) {
                                notification.notificationManager = (NotificationManager) notification.context.getSystemService( Context.NOTIFICATION_SERVICE );
                            }
                            Notification thisNotification;
                            Bundle bundle = new Bundle();
                            // backgroundKey is set for every item above, so each notification gets
                            // a content URI under the reco path as its background image.
                            if ( notification.backgroundKey != null ) {
                                bundle.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, "content://com.sysavex.canalplay.prod.leanback/reco/" + notification.backgroundKey);
                            }
                            try {
                                // The image is loaded a second time here as the large icon; an
                                // exception from this load reaches the per-item catch, and that
                                // item gets no notification.
                                Bitmap largeIcon = App.imageLoader.load( notification.imageUrl )
                                        .resize( (int) ( imageWidth / App.textScale ) , (int) ( imageHeight / App.textScale ) ).fit().get();
                                NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder( notification.context )
                                        .setContentTitle( notification.title )
                                        .setContentText( notification.text )
                                        .setPriority( 1 )
                                        .setLocalOnly( true )
                                        .setProgress( notification.progressMax , notification.progress , false )
                                        .setOngoing( true )
                                        .setColor( notification.color )
                                        .setCategory( Notification.CATEGORY_RECOMMENDATION )
                                        .setLargeIcon( largeIcon )
                                        .setSmallIcon( notification.smallIcon )
                                        .setContentIntent( notification.contentIntent )
                                        .setExtras( bundle );

                                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle(
                                        notificationBuilder );
                                thisNotification = bigPicStyle.build();

                                // Posting with an ID that is already shown replaces that
                                // notification.
                                notification.notificationManager.notify( notification.notificationId , thisNotification );
                            } catch ( OutOfMemoryError ex ) {
                                App.clearImageCache();
                            }
                        } catch ( Exception e ) { }
                    }

                } catch ( Exception e ) {
                    return null;
                }
                return null;
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * Holds the values of the notification being built. context and notificationManager persist
     * across items and refreshes, while the other fields are overwritten for each item.
     */
    final class RecoNotification {

        Context context;
        NotificationManager notificationManager;
        String title;
        String text;
        int smallIcon;
        PendingIntent contentIntent;
        String backgroundKey;
        String imageUrl;
        int notificationId;

        int color;

        /**
         * Nothing in this class sets progress or progressMax, so they stay 0 and setProgress
         * receives 0 of 0.
         */
        int progress;
        int progressMax;

    }

}
