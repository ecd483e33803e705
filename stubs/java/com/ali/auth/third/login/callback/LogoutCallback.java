// Stand-in for the Alibaba login SDK's logout callback (a sign-in service, not rebuilt).
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
