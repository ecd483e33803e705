/*
 * A GridLayoutManager with a given column count; it adds nothing of its own.
 */
package com.xk.span.zutuan.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CusGridLayoutManager extends GridLayoutManager {
    public CusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
