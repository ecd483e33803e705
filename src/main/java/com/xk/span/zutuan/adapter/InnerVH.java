package com.xk.span.zutuan.adapter;

import android.view.View;

/**
 * InnerRecyAdapter's holder: the same views as VH.
 */
public class InnerVH extends VH {
    public InnerVH(View itemView) {
        super(itemView);
    }
}
