// Stand-in for the renamed image loader (library not served here): fetches through its Downloader on an executor, decodes with BitmapFactory, sizes and transforms, keeps results in the memory cache and delivers them on the main thread.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static final String TAG = "ImageLoader";

    /** Debug markers on loaded images; this loader draws none. */
    public boolean indicatorsEnabled;
    public boolean loggingEnabled;

    final Context context;
    final ExecutorService executor;
    final ImageMemoryCache memoryCache;
    final Downloader downloader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Running load per target (ImageView or BitmapCallback); touched on the main thread only. */
    private final Map<Object, Job> jobs = new HashMap<>();

    ImageLoader(Builder builder) {
        this.context = builder.context;
        // A fixed pool of three threads, where the real loader's default service changes its
        // thread count with the network type.
        this.executor = builder.executor != null ? builder.executor : Executors.newFixedThreadPool(3);
        // A fixed 8 MiB budget, where the real loader's default cache takes about a seventh of the
        // app's heap.
        this.memoryCache = builder.memoryCache != null ? builder.memoryCache : new ImageMemoryCache(8 << 20);
        this.downloader = builder.downloader;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(this, url);
    }

    public ImageRequest a(String url) {
        return load(url);
    }

    /** Drops the pending load for the view; its result will not be set. */
    public void cancelRequest(ImageView view) {
        Job job = jobs.remove(view);
        if (job != null) {
            job.cancelled = true;
        }
    }

    public void cancel(ImageView view) {
        cancelRequest(view);
    }

    public void clear(ImageView view) {
        cancelRequest(view);
    }

    public void a(ImageView view) {
        cancelRequest(view);
    }

    void enqueue(ImageRequest request, final ImageView view, final ImageLoadCallback viewCallback,
            final BitmapCallback bitmapCallback) {
        final Object target = view != null ? view : bitmapCallback;
        Job previous = jobs.remove(target);
        if (previous != null) {
            previous.cancelled = true;
        }
        if (TextUtils.isEmpty(request.url)) {
            if (view != null) {
                view.setImageDrawable(placeholder(request));
            } else {
                // A bitmap callback given an empty URL is told of a failure here, whereas the real
                // loader cancels and calls the target's prepare-load method with the placeholder.
                failed(bitmapCallback);
            }
            return;
        }
        int width = request.targetWidth;
        int height = request.targetHeight;
        // A view not yet laid out is loaded at the request's own size (0 by 0 means full size),
        // whereas the real loader waits for the view's layout before it loads.
        if (request.fit && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        Bitmap cached = memoryCache.get(request.key(width, height));
        if (cached != null) {
            log("memory", request);
            deliver(request, view, viewCallback, bitmapCallback, cached, false);
            return;
        }
        if (view != null) {
            view.setImageDrawable(placeholder(request));
        }
        final Job job = new Job(request, width, height);
        jobs.put(target, job);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (!job.cancelled) {
                        bitmap = loadNow(job.request, job.width, job.height, true);
                    }
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    log("failed: " + e, job.request);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (job.cancelled || jobs.get(target) != job) {
                            return;
                        }
                        jobs.remove(target);
                        deliver(job.request, view, viewCallback, bitmapCallback, result, true);
                    }
                });
            }
        });
    }

    private void deliver(ImageRequest request, ImageView view, ImageLoadCallback viewCallback,
            BitmapCallback bitmapCallback, Bitmap bitmap, boolean fade) {
        if (view != null) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                if (fade && !request.noFade) {
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(200).start();
                }
                if (viewCallback != null) {
                    viewCallback.onSuccess();
                    viewCallback.onImageReady();
                    viewCallback.a();
                }
            } else {
                if (request.errorDrawable != null) {
                    view.setImageDrawable(request.errorDrawable);
                }
                if (viewCallback != null) {
                    viewCallback.onError();
                    viewCallback.onImageError();
                    viewCallback.b();
                }
            }
        } else if (bitmap != null) {
            bitmapCallback.onBitmapLoaded(bitmap);
            bitmapCallback.onLoaded(bitmap);
            bitmapCallback.onBitmapReady(bitmap);
            bitmapCallback.a(bitmap);
        } else {
            failed(bitmapCallback);
        }
    }

    private static void failed(BitmapCallback callback) {
        callback.onBitmapFailed();
        callback.onFailed();
        callback.onError();
        callback.onBitmapCleared();
        callback.a();
    }

    private Drawable placeholder(ImageRequest request) {
        if (request.placeholder != null) {
            return request.placeholder;
        }
        return request.placeholderResId != 0 ? context.getDrawable(request.placeholderResId) : null;
    }

    /** Memory cache, else download, decode, size and transform; blocking. */
    /** A synchronous get (store false) reads the memory cache but, as in the real loader, puts nothing in it: its caller may recycle the bitmap. */
    Bitmap loadNow(ImageRequest request, int width, int height, boolean store) throws IOException {
        if (TextUtils.isEmpty(request.url)) {
            return null;
        }
        String key = request.key(width, height);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        log("fetch", request);
        Downloader.Response response = downloader.load(Uri.parse(request.url), request.diskPolicyFlags);
        byte[] data;
        try (InputStream in = response.stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Only powers of two: 1000x1000 into 300x300 gives 2, since 1000/4 is below 300,
            // whereas the real loader takes the smaller whole ratio, 3 here.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + request.url);
        }
        if (width > 0 && height > 0) {
            bitmap = request.centerCrop ? crop(bitmap, width, height) : Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        for (ImageRequest.Transformation transformation : request.transformations) {
            bitmap = transformation.transform(bitmap);
        }
        if (store && !request.skipMemoryStore) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap crop(Bitmap source, int width, int height) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private void log(String what, ImageRequest request) {
        if (loggingEnabled) {
            Log.d(TAG, what + " " + request.url + (request.avatarMode ? " (avatar)" : ""));
        }
    }

    static final class Job {
        final ImageRequest request;
        final int width;
        final int height;
        volatile boolean cancelled;

        Job(ImageRequest request, int width, int height) {
            this.request = request;
            this.width = width;
            this.height = height;
        }
    }

    public static final class Builder {
        final Context context;
        ExecutorService executor;
        ImageMemoryCache memoryCache;
        Downloader downloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder executor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public Builder memoryCache(ImageMemoryCache cache) {
            this.memoryCache = cache;
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
