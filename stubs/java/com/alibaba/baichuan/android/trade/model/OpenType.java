// Stand-in for the Alibaba trade SDK's page opening types (a trade service, not rebuilt).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5
}
