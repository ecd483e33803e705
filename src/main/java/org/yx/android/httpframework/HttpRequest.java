/*
 * Runs each GET on a new thread with one shared OkHttpClient, blocking there until the answer
 * arrives. Headers are copied into Apache BasicHeader objects, and the body is decoded with the
 * handler's charset and re-encoded as UTF-8. The outcome is then posted to the main looper and
 * goes to exactly one of the handler's two methods.
 */
package org.yx.android.httpframework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a page on a worker thread and reports to the handler on the main thread: onSuccess for a
 * 2xx answer, onFailure (status 0 when nothing came back) otherwise.
 */
public class HttpRequest {
    private static final HttpRequest INSTANCE = new HttpRequest();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static HttpRequest getInstance() {
        return INSTANCE;
    }

    public void getReqeust(Context context, final String url, final HttpResponseHandler handler) {
        // The handler keeps the application context, not the caller's, so its onFailure can show a
        // toast.
        handler.mContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults stay when execute throws, so onFailure then gets status 0, no
                // headers, a null body and the exception.
                int status = 0;
                Header[] headers = new Header[0];
                byte[] body = null;
                Throwable error = null;
                // try-with-resources closes the response once its body has been read.
                try (Response response = mClient.newCall(new Request.Builder().get().url(url).build()).execute()) {
                    status = response.code();
                    headers = new Header[response.headers().size()];
                    for (int i = 0; i < headers.length; i++) {
                        headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
                    }
                    // A GBK page with the handler's charset set to "GBK" reaches onSuccess as
                    // UTF-8 bytes; an unknown charset name throws UnsupportedEncodingException, an
                    // IOException, so it ends in onFailure with the status already set.
                    body = new String(response.body().bytes(), handler.getCharset()).getBytes("UTF-8");
                } catch (IOException e) {
                    error = e;
                }
                // Final copies are needed for the anonymous Runnable to capture them.
                final int code = status;
                final Header[] h = headers;
                final byte[] b = body;
                final Throwable t = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 to 299 counts as success, so a 304 or a redirect OkHttp did not
                        // follow goes to onFailure.
                        if (t == null && code >= 200 && code < 300) {
                            handler.onSuccess(code, h, b);
                        } else {
                            handler.onFailure(code, h, b, t);
                        }
                    }
                });
            }
        }).start();
    }
}
