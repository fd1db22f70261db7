/*
 * Implements Downloader by turning a resource Uri and a set of disk-cache policy flags into an
 * HTTP request, executing it synchronously through the configured call factory, and wrapping the
 * response body. The flags decide the Cache-Control header, and ws/wss schemes are rewritten to
 * http/https before the URL is parsed. A status of 300 or more closes the body and raises
 * ResponseException. Otherwise the result carries the body stream, whether a cache response was
 * involved, and the body's content length.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class CachingHttpFetcher
        implements Downloader
{
    private final Cache connectionPool;

    private final Call.Factory callFactory;

    /**
     * The same ClientConfig serves as the call factory and supplies the cache.
     */
    public CachingHttpFetcher(ClientConfig clientConfig)
    {
        this.callFactory = clientConfig;
        this.connectionPool = clientConfig.cache;
    }

    @Override
    public final Downloader.Response load(Uri resourceUri, int memoryPolicyFlags)
            throws IOException
    {
        CacheControl cacheControl = null;

        // Flags of 0 leave cacheControl null, so no Cache-Control header is set and the client's
        // default caching applies.
        if (memoryPolicyFlags != 0)
        {
            if (DiskCachePolicy.isOfflineOnly(memoryPolicyFlags))
            {
                // Offline-only flags force the answer to come from the cache without a network
                // request.
                cacheControl = CacheControl.FORCE_CACHE;
            }
            else
            {
                CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
                // noCache means the cache is not read to answer this request, and noStore means
                // the response is not written to the cache.
                if (!DiskCachePolicy.shouldReadFromDiskCache(memoryPolicyFlags)) {
                    cacheControlBuilder.noCache =  true;
                }
                if (!DiskCachePolicy.shouldWriteToDiskCache(memoryPolicyFlags)) {
                    cacheControlBuilder.noStore =  true;
                }
                cacheControl = cacheControlBuilder.build();
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        String url = resourceUri.toString();

        if (url == null)
        {
            throw new NullPointerException("url == null");
        }

        // Web socket schemes are requested over plain HTTP(S)
        if (url.regionMatches(true, 0, "ws:", 0, 3))
        {
            url = "http:" + url.substring(3);
        }
        else if (url.regionMatches(true, 0, "wss:", 0, 4))
        {
            url = "https:" + url.substring(4);
        }

        // HttpUrl.parse returns null for an unparseable URL, which is reported as
        // IllegalArgumentException.
        HttpUrl httpUrl = HttpUrl.parse(url);

        if (httpUrl == null)
        {
            throw new IllegalArgumentException("unexpected url: " + url);
        }

        Request.Builder urlRequestBuilder = requestBuilder.url(httpUrl);

        if (cacheControl != null)
        {
            String headerValue = cacheControl.toString();
            // An empty header value removes any Cache-Control header instead of sending an empty
            // one.
            if (headerValue.isEmpty())
            {
                urlRequestBuilder.removeHeader("Cache-Control");
            }
            else
            {
                urlRequestBuilder.header("Cache-Control", headerValue);
            }
        }

        unnamed.Response response = this.callFactory.newCall(urlRequestBuilder.build()).execute();
        int responseCode = response.code;
        // Redirect codes count as failures too, so a 304 also throws. The body is closed first
        // because the caller never receives it.
        if (responseCode >= 300)
        {
            response.body.close();
            throw new Downloader.ResponseException(responseCode + " " + response.message, memoryPolicyFlags, responseCode);
        }

        boolean loadedFromCache;
        // A non-null cacheResponse means the cache took part in answering, which is reported as
        // loadedFromCache.
        if (response.cacheResponse == null)
        {
            loadedFromCache = false;
        }
        else
        {
            loadedFromCache = true;
        }

        ResponseBody body = response.body;

        // The body stream is not closed here; it goes to the caller inside the
        // Downloader.Response.
        return new Downloader.Response(body.source().inputStream(), loadedFromCache, body.contentLength());
    }
}
