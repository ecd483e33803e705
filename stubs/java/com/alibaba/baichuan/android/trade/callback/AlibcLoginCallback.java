// Stand-in for the Alibaba trade SDK's login callback (a sign-in service, not rebuilt).
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
