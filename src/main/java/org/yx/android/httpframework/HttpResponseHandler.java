package org.yx.android.httpframework;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.Header;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Receives an HttpRequest answer on the main thread. The body is decoded with this handler's
 * charset (UTF-8 unless set) and handed on as UTF-8 bytes.
 */
public abstract class HttpResponseHandler {
    private String mCharset = "UTF-8";
    Context mContext;

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public String getCharset() {
        return mCharset;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * Tells the user which failure it was.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        int message;
        if (error instanceof SocketTimeoutException) {
            message = R.string.http_connect_time_out;
        } else if (error instanceof UnknownHostException) {
            message = R.string.net_not_good;
        } else if (error instanceof SocketException) {
            message = R.string.socket_exception;
        } else if (error == null) {
            message = R.string.http_response_exception;
        } else {
            message = R.string.network_exception;
        }
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
