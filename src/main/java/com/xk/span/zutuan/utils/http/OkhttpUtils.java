package com.xk.span.zutuan.utils.http;

import android.content.Context;

import com.xk.span.zutuan.greendao.gen.CacheTable;
import com.xk.span.zutuan.greendao.gen.DbUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts protobuf request bytes.
 */
public class OkhttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    /**
     * Sends the ETag stored for these request bytes, so an unchanged list comes back as a 304.
     */
    public static void CachehttpUtils(Context context, byte[] body, String url, OkhttpCallBack callBack) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(PROTOBUF, body));
        List<CacheTable> cached = new DbUtil().queryList(new String(body));
        if (cached != null && cached.get(0).getEtag() != null) {
            request.header("If-None-Match", cached.get(0).getEtag());
        }
        CLIENT.newCall(request.build()).enqueue(callBack);
    }

    /**
     * params holds "url", and the "etag" and "openid" headers to send (a null one is left out).
     */
    public static void OkhttpUtils(byte[] body, HashMap<String, String> params, OkhttpCallBack callBack) {
        Request.Builder request = new Request.Builder().url(params.get("url")).post(RequestBody.create(PROTOBUF, body));
        if (params.get("etag") != null) {
            request.header("If-None-Match", params.get("etag"));
        }
        if (params.get("openid") != null) {
            request.header("openid", params.get("openid"));
        }
        CLIENT.newCall(request.build()).enqueue(callBack);
    }
}
