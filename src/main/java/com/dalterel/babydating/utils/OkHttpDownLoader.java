/*
 * Maps Picasso's network policy onto an OkHttp cache directive and runs the call synchronously on
 * the calling thread. Any status of 300 or above becomes Picasso's ResponseException, after the
 * body is closed. Otherwise the body's stream goes back to Picasso, together with whether the
 * cache answered.
 */
package com.dalterel.babydating.utils;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso's downloader over the app's OkHttp client, so images load through the same client as
 * the API.
 */
public class OkHttpDownLoader implements Downloader {

    private final OkHttpClient client;

    public OkHttpDownLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        // Offline-only is checked before the disk-cache flag. When neither case applies, no cache
        // directive is set and OkHttp's own cache rules decide, so a policy of 0 sends a plain
        // request.
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        } else if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        okhttp3.Response response = client.newCall(builder.build()).execute();
        if (response.code() >= 300) {
            // The body is closed before throwing, so the connection is released even though
            // nothing reads it.
            response.body().close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        ResponseBody body = response.body();
        // The hit flag is true whenever OkHttp's cache took part in the answer. contentLength is
        // -1 when the length is unknown.
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        // This stops the thread pool of the shared client, so any other code using this client can
        // no longer enqueue asynchronous calls.
        client.dispatcher().executorService().shutdown();
    }
}
