// Stand-in for the Alibaba trade SDK's affiliate parameters (a trade service, not rebuilt).
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
