package com.xk.span.zutuan.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.xk.span.zutuan.R;

/**
 * Shows the back-to-top button once the list is scrolled past its first screen; a tap scrolls
 * back to the first row.
 */
public class BackTop {
    public static void BackTop(final RecyclerView recyclerView, final LinearLayoutManager layoutManager, final ImageView backTop, RecyclerView.Adapter adapter) {
        // Called after every page; the listener is added once per list. The layout manager is
        // read from the list, since the grid/list switch replaces it.
        if (recyclerView.getTag(R.id.back_top) == null) {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    int first = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                    backTop.setVisibility(first > 4 ? View.VISIBLE : View.GONE);
                }
            };
            recyclerView.addOnScrollListener(listener);
            recyclerView.setTag(R.id.back_top, listener);
        }
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
                backTop.setVisibility(View.GONE);
            }
        });
    }
}
