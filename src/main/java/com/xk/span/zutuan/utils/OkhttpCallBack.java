/*
 * Base OkHttp callback that logs a failed call's URL with its exception at error level and each
 * response's URL and status at debug level; subclasses call super first, then handle the result.
 */
package com.xk.span.zutuan.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Base of the app's request callbacks: logs what comes back.
 */
public class OkhttpCallBack implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("okhttp", call.request().url() + " failed", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("okhttp", call.request().url() + " -> " + response.code());
    }
}
