/*
 * Serves images as streams through a content provider: openFile creates a pipe, hands the write
 * end to a background ImageStreamThread and returns the read end to the caller at once, so the
 * reader blocks until the thread has written the image. The thread picks a decode size and WEBP
 * quality from the URI prefix, loads the bitmap through the app's image loader, compresses it in
 * memory and copies it into the pipe. Query, insert, update and delete do nothing, so the provider
 * is read-only.
 */
package com.sysavex.canalplay.prod.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Logger;

public class ImagesProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every non-null URI is reported as an image, whatever its path.
        String str;
        if (uri != null) {
            str = "image/*";
        } else {
            str = null;
        }
        return str;
    }

    @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (uri != null) {
            ParcelFileDescriptor[] pipe = null;
            try {
                // createPipe returns the read end first and the write end second; wrapping the
                // write end in AutoCloseOutputStream makes closing the stream also close the
                // descriptor, which gives the reader end of stream.
                pipe = ParcelFileDescriptor.createPipe();
                new ImagesProvider.ImageStreamThread(uri.toString(), new android.os.ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
            } catch (IOException e) {
                getClass().getSimpleName();
                // A pipe failure is reported as FileNotFoundException, the only checked exception
                // openFile declares.
                throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
            }
            // Returned while the thread may still be writing; a null URI yields null.
            parcelFileDescriptor = pipe[0];
        }
        return parcelFileDescriptor;
    }

    // Loads the image and writes it as WEBP into the write end of the pipe
    static final class ImageStreamThread extends Thread {
        final OutputStream output;
        Bitmap bitmap;
        String imageKey;
        boolean tvSearch, fullSize;
        /**
         * The URI prefix is removed to leave the image key, and the prefix chooses the mode:
         * /image/ leaves both flags false, /image_mediarouter/ sets fullSize and /image_tvsearch/
         * sets tvSearch. The checks are not exclusive, so a later match overwrites imageKey; with
         * no match imageKey stays null.
         */
        ImageStreamThread(String url, OutputStream outputStream) {
            output = outputStream;
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("content://com.sysavex.canalplay.prod.images/image/")) {
                    imageKey = url.replace("content://com.sysavex.canalplay.prod.images/image/", "");
                    fullSize = false;
                }
                if (url.contains("content://com.sysavex.canalplay.prod.images/image_mediarouter/")) {
                    imageKey = url.replace("content://com.sysavex.canalplay.prod.images/image_mediarouter/", "");
                    fullSize = true;
                }
                if (url.contains("content://com.sysavex.canalplay.prod.images/image_tvsearch/")) {
                    imageKey = url.replace("content://com.sysavex.canalplay.prod.images/image_tvsearch/", "");
                    tvSearch = true;
                }
            }
        }

        @Override
        public final void run() {
            // Quality passed to WEBP compression: 75 for full-size and TV search images, lowered
            // to 30 for the default thumbnail case.
            int ratio = 75;
            final byte[] buf = new byte[8192];
            try {
                Logger.debug("URL: " + imageKey);
                try {
                    if (fullSize) {
                        try {
                            // On OutOfMemoryError the image cache is cleared and bitmap stays
                            // null, so the thread writes nothing and only closes the stream.
                            this.bitmap = App.imageLoader.a(imageKey).c();
                        } catch (OutOfMemoryError e2) {
                            App.clearImageCache();
                        }
                    } else if (tvSearch) {
                        try {
                            // Target size is the resource dimension divided by textScale and
                            // truncated; for example a width resource of 300 with textScale 1.5
                            // gives 200.
                            this.bitmap = App.imageLoader.a(imageKey).a((int) (App.resources.getInteger(R.integer.img34W) / App.textScale), (int) (App.resources.getInteger(R.integer.img34H) / App.textScale)).b().c();
                        } catch (OutOfMemoryError e2) {
                            App.clearImageCache();
                        }
                    } else {
                        try {
                            this.bitmap = App.imageLoader.a(imageKey).a(270, 360).c();
                        } catch (OutOfMemoryError e2) {
                            App.clearImageCache();
                        }
                        ratio = 30;
                    }
                } catch (Exception ee) {
                }
                // Any other loading failure is ignored as well; a null bitmap skips straight to
                // closing the output.
                if (this.bitmap != null) {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    // The compressed bytes are held fully in memory, then copied into the pipe in
                    // chunks of up to 8192 bytes.
                    this.bitmap.compress(Bitmap.CompressFormat.WEBP, ratio, outStream);
                    InputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
                    while (true) {
                        int len = inStream.read(buf);
                        if (len <= 0) {
                            break;
                        }
                        this.output.write(buf, 0, len);
                    }
                    inStream.close();
                    this.bitmap.recycle();
                }
                this.output.flush();
                // Closing the auto-close stream also closes the pipe's write descriptor, ending
                // the reader's stream.
                this.output.close();
            } catch (IOException ignored) {
            }
        }
    }
}
