// Stand-in for the Alibaba trade SDK's order list page (a trade service, not rebuilt); its link is
// internal to the SDK, so the stand-in has none.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    public AlibcMyOrdersPage(int status, boolean allOrder) {
    }
}
