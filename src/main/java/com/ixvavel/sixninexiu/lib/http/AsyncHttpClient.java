/*
 * Runs GET and form-encoded POST requests off the main thread and reports to a response handler.
 * get and post build the final URL and body, then send queues a single task on the thread pool.
 * That task posts onStart to the main thread and waits for it, sends the request and reads the
 * status, headers and the whole body as UTF-8 text. It then passes all of these, with any error,
 * to handler.sendResult along with a main-thread Handler. The timeout is copied per request and
 * the pool is read per request, so later changes affect only later requests.
 */
package com.ixvavel.sixninexiu.lib.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步 HTTP 客户端（形同 android-async-http 1.4.8 的 AsyncHttpClient）。
 * 请求在线程池上经 HttpURLConnection 发出（因此遵守 JVM 的 http.proxyHost / http.proxyPort），
 * onStart 与结果回调经 Handler 投递到主线程。
 */
public class AsyncHttpClient {

    /**
     * Used when no timeout is set, or when setTimeout gets less than one second.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Shared by all clients, so thread names such as http-1 and http-2 stay unique across
     * instances.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private int timeout = DEFAULT_TIMEOUT;
    private boolean urlEncodingEnabled = true;
    private ExecutorService threadPool;

    public AsyncHttpClient() {
        // With zero core threads, no upper limit and a SynchronousQueue, each request goes to an
        // idle thread or a new one. Idle threads end after 60 seconds, and daemon threads do not
        // keep the process alive.
        threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "http-" + THREAD_COUNT.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    /** 连接与读取超时（毫秒），小于 1000 时用默认的 10 秒 */
    public void setTimeout(int value) {
        // For example, 500 becomes 10000 while 1500 stays 1500; zero and negative values also fall
        // back to the default.
        timeout = value < 1000 ? DEFAULT_TIMEOUT : value;
    }

    /** 为 true（默认）时把 URL 中的空格编码为 %20；参数总是编码的 */
    public void setURLEncodingEnabled(boolean enabled) {
        urlEncodingEnabled = enabled;
    }

    /** 之后发出的请求在这个线程池上执行 */
    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String fullUrl = encodeUrl(url);
        if (params != null && !params.isEmpty()) {
            // Appends with & when the URL already has a query, so a URL with ?x=1 gets &y=2-style
            // text from params' toString().
            fullUrl += (fullUrl.contains("?") ? "&" : "?") + params.toString();
        }
        // A null body means no output stream is opened and no Content-Type is set.
        send("GET", fullUrl, null, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // POST always has a body, which is empty when params is null, so the form Content-Type
        // header is sent even without parameters.
        send("POST", encodeUrl(url), params != null ? params.toString() : "", responseHandler);
    }

    public void post(String url, AsyncHttpResponseHandler responseHandler) {
        post(url, null, responseHandler);
    }

    private String encodeUrl(String url) {
        // Only spaces are replaced; every other character passes through unchanged.
        return urlEncodingEnabled ? url.replace(" ", "%20") : url;
    }

    private void send(final String method, final String url, final String body,
                      final AsyncHttpResponseHandler handler) {
        // Bound to the main looper, so onStart and the result callbacks run on the UI thread
        // whichever thread called get or post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Copied now, so a later setTimeout does not change a request that is already queued.
        final int requestTimeout = timeout;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // onStart runs on the main thread before the request goes out, so what it sets up is
                // there when parseResponse runs on this thread
                final CountDownLatch started = new CountDownLatch(1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onStart();
                        } finally {
                            // Counted down in finally, so a throwing onStart still releases the
                            // waiting worker.
                            started.countDown();
                        }
                    }
                });
                try {
                    // Waits at most the request timeout; if the main thread is busy longer, the
                    // request goes ahead before onStart has finished.
                    started.await(requestTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the request still proceeds.
                    Thread.currentThread().interrupt();
                }
                // If an IOException occurs before the response is read, statusCode stays 0 and
                // headers and text stay null.
                int statusCode = 0;
                Header[] headers = null;
                String text = null;
                Throwable error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(requestTimeout);
                    connection.setReadTimeout(requestTimeout);
                    connection.setRequestMethod(method);
                    if (body != null) {
                        byte[] bytes = body.getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        // Content-Length comes from the UTF-8 byte count, not the character count;
                        // two Chinese characters take 6 bytes.
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }
                    statusCode = connection.getResponseCode();
                    headers = toHeaders(connection.getHeaderFields());
                    // Codes of 400 and above deliver their body on the error stream. That stream
                    // can be null, which leaves text null.
                    InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    text = in != null ? readFully(in) : null;
                    // Any code outside 200..299, including 1xx and 3xx, is reported as an error,
                    // while the body text is still passed along.
                    if (statusCode < 200 || statusCode >= 300) {
                        error = new IOException("HTTP " + statusCode + " " + connection.getResponseMessage());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        // Disconnects in finally, so the connection is released even when reading
                        // fails.
                        connection.disconnect();
                    }
                }
                // Reached after success and after an IOException alike; error is null only for a
                // 2xx response read without an exception.
                handler.sendResult(mainHandler, statusCode, headers, text, error);
            }
        });
    }

    /**
     * Flattens the header map into one Header per value, so a repeated name yields several
     * entries.
     */
    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() == null) {
                continue; // 状态行
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * Reads to the end and decodes as UTF-8 whatever charset the response declares; the stream is
     * closed even when reading fails.
     */
    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
