// Stand-in for the Alibaba trade SDK's pages (a trade service, not rebuilt): a page may carry a
// link to open.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public String getUrl() {
        return null;
    }
}
