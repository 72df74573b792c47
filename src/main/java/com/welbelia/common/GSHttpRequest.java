/*
 * execute hands each request to a shared cached thread pool, where send performs it with
 * HttpURLConnection and builds a result even when it fails. Results enter a concurrent queue in
 * completion order, not request order. processHttpResult moves at most one result into the
 * volatile slot that getLuaHttpResult reads. A result that is not read before the next
 * processHttpResult is replaced, and callbackId lets the engine match a result to its request.
 */
package com.welbelia.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the game's HTTP requests off the UI thread. Finished results wait in a queue, and
 * processHttpResult hands the next one to the engine, one each frame.
 */
public class GSHttpRequest {

    private static final String LOG_TAG = "GSHttpRequest";
    private static final ExecutorService _executor = Executors.newCachedThreadPool();
    private static final Queue<GSHttpResult> _finished = new ConcurrentLinkedQueue<GSHttpResult>();
    /**
     * volatile, so a reader on another thread sees the latest value set by processHttpResult.
     */
    private static volatile GSHttpResult _luaHttpResult = null;

    public void execute(final GSHttpParams params) {
        _executor.execute(new Runnable() {

            @Override
            public void run() {
                // Failed requests are queued too, since send catches exceptions itself.
                _finished.offer(send(params));
            }
        });
    }

    private static GSHttpResult send(GSHttpParams params) {
        GSHttpResult result = new GSHttpResult();
        result.callbackId = params.callbackId;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params.url).openConnection();
            // The method is upper-cased, so get and post are also accepted.
            connection.setRequestMethod(params.method != null ? params.method.toUpperCase() : "GET");
            if (params.body != null && !params.body.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            result.status = connection.getResponseCode();
            // Codes of 400 and up read the error stream, which may be null and then leaves an
            // empty body.
            InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            result.body = body.toString("UTF-8");
            connection.disconnect();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Request " + params.url + " failed: " + e);
            // Status 0 marks any failure, including a bad URL, a network error, or a read error
            // after the code had been set.
            result.status = 0;
            result.error = e.toString();
        }
        return result;
    }

    /**
     * Makes the next finished result, or null when none is waiting, the one the engine reads in
     * this frame.
     */
    public static void processHttpResult() {
        _luaHttpResult = _finished.poll();
    }

    public static GSHttpResult getLuaHttpResult() {
        return _luaHttpResult;
    }
}
