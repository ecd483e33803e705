package com.xk.span.zutuan.utils.ParamsUtil;

import android.content.Context;

import com.xk.span.zutuan.utils.SharedPreferencesUtil;

import java.util.UUID;

/**
 * This install's id: made once, then kept in the "device" preferences.
 */
public class GetUUId {
    public static String getUUId(Context context) {
        SharedPreferencesUtil device = new SharedPreferencesUtil(context, "device");
        String uuid = device.getString("uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            device.putString("uuid", uuid);
        }
        return uuid;
    }
}
