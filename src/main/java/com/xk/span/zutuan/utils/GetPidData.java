/*
 * Holds a snapshot of the config. The constructor decodes the Base64 string saved under "data" in
 * the "pidData" preferences back into Pid.PidData and copies every field into a public member.
 * Later saves do not update objects already built, so readers should construct a new one when they
 * need current values.
 */
package com.xk.span.zutuan.utils;

import android.content.Context;
import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xk.span.zutuan.model.Pid;

/**
 * The app's config (Pid.PidData) as the launcher last stored it; an empty config before that.
 */
public class GetPidData {
    public String mShareUrl;
    public String mKouling;
    public String mWechat;
    public String mQq;
    public String mAndroidPid;
    public String mShareyu;
    public String mOrCode;
    public String mAndroidUrl;
    public String mIosUrl;
    public int mIsAutoJump;
    public long mFirstPid;
    public String mToken;
    public int mTkid;
    public int mNotShowAll;
    public int mApiType;
    public String mTodayName;
    public String mStarName;
    public String mSignRule;

    public GetPidData(Context context) {
        // Protobuf's default instance yields empty strings and zeros, so every field is filled
        // even with no stored config.
        Pid.PidData data = Pid.PidData.getDefaultInstance();
        String stored = new SharedPreferencesUtil(context, "pidData").getString("data");
        if (stored != null) {
            try {
                // Uses the same NO_WRAP flag as save. If the bytes don't parse, the default
                // instance from above stays in use.
                data = Pid.PidData.parseFrom(Base64.decode(stored, Base64.NO_WRAP));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        // Each value is copied once here, so changing a field on this object affects nothing
        // stored.
        mShareUrl = data.getShareUrl();
        mKouling = data.getKouling();
        mWechat = data.getWechat();
        mQq = data.getQq();
        mAndroidPid = data.getAndroidPid();
        mShareyu = data.getShareyu();
        mOrCode = data.getOrCode();
        mAndroidUrl = data.getAndroidUrl();
        mIosUrl = data.getIosUrl();
        mIsAutoJump = data.getIsAutoJump();
        mFirstPid = data.getFirstPid();
        mToken = data.getToken();
        mTkid = data.getTkid();
        mNotShowAll = data.getNotShowAll();
        mApiType = data.getApiType();
        mTodayName = data.getTodayName();
        mStarName = data.getStarName();
        mSignRule = data.getSignRule();
    }

    /**
     * Stores the whole message as one Base64 string without line breaks, replacing the earlier
     * one, for the constructor to read back.
     */
    public static void save(Context context, Pid.PidData data) {
        new SharedPreferencesUtil(context, "pidData").putString("data", Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP));
    }
}
