// Stand-in for the Alibaba trade SDK's purchase result (a trade service, not rebuilt); the
// stand-in never reports a purchase.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
