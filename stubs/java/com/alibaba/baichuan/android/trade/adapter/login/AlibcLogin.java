// Stand-in for the Alibaba trade SDK's login (a sign-in service, not rebuilt): signs in the
// account the run hands it in the system property "alibc.account" as
// "openId,nick,avatarUrl,openSid", and fails when none is given. Logout clears the session.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private Session mSession;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        String account = System.getProperty("alibc.account");
        String[] fields = account == null ? new String[0] : account.split(",", -1);
        if (fields.length != 4) {
            callback.onFailure(-1, "no account given");
            return;
        }
        mSession = new Session();
        mSession.openId = fields[0];
        mSession.nick = fields[1];
        mSession.avatarUrl = fields[2];
        mSession.openSid = fields[3];
        callback.onSuccess();
    }

    public Session getSession() {
        return mSession;
    }

    public void logout(Activity activity, LogoutCallback callback) {
        mSession = null;
        callback.onSuccess();
    }
}
