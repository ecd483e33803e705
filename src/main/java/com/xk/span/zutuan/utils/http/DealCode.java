/*
 * The request bytes, read as a string, are the cache key, the same key OkhttpUtils.CachehttpUtils
 * uses to look up the ETag it sends. A 200 is cached only when it carries an ETag, and a 304 is
 * answered from the first stored row.
 */
package com.xk.span.zutuan.utils.http;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.xk.span.zutuan.greendao.gen.CacheTable;
import com.xk.span.zutuan.greendao.gen.DbUtil;

import java.io.IOException;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.Response;

/**
 * Reads a list answer: the body of a 200 (stored with its ETag), the stored body of a 304.
 * Anything else ends the refresh indicators, tells the user and gives null.
 */
public class DealCode {
    public static byte[] DealCode(Activity activity, final Context context, final BGARefreshLayout refreshLayout, Response response, byte[] requestBytes) throws IOException {
        String key = new String(requestBytes);
        final int code = response.code();
        if (code == 200) {
            byte[] body = response.body().bytes();
            String etag = response.header("ETag");
            // Without an ETag a later request cannot get a 304, so nothing is stored.
            if (etag != null) {
                new DbUtil().insert(new CacheTable(null, key, body, etag));
            }
            return body;
        }
        // A 304 for which the query gives no list falls through to the failure path.
        if (code == 304) {
            List<CacheTable> cached = new DbUtil().queryList(key);
            if (cached != null) {
                return cached.get(0).getData();
            }
        }
        // With no activity the failure is silent and only the null return reports it.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "数据加载失败(" + code + ")", Toast.LENGTH_SHORT).show();
                    // Both indicators are ended because the caller may be refreshing or loading
                    // more.
                    refreshLayout.endRefreshing();
                    refreshLayout.endLoadingMore();
                }
            });
        }
        return null;
    }
}
