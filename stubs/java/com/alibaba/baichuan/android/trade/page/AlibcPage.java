// Stand-in for the Alibaba trade SDK's page for a link (a trade service, not rebuilt).
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    private final String mUrl;

    public AlibcPage(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
