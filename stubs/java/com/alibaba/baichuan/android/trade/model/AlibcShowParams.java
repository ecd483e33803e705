// Stand-in for the Alibaba trade SDK's show parameters (a trade service, not rebuilt).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean backToFrom) {
    }
}
