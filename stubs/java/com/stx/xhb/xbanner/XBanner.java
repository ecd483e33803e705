// Stand-in for the XBanner library (not served by any registry): one page per url, filled by the
// adapter's loadBanner; the pages take turns every few seconds and a tap reports the page shown.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {
    private static final long PAGE_TIME = 3000;
    private final List<ImageView> mPages = new ArrayList<>();
    private List<?> mModels = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mCurrent;
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            showPage((mCurrent + 1) % mPages.size());
            postDelayed(this, PAGE_TIME);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }

    /**
     * The tips argument is ignored here, while the XBanner library shows these texts on its pages.
     * Auto-play runs every fixed PAGE_TIME, with no setting for the interval as the library
     * offers.
     */
    public void setData(List<String> models, List<String> tips) {
        removeCallbacks(mTurn);
        removeAllViews();
        mPages.clear();
        mModels = models;
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setBackgroundColor(0xFFF8BBD0);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(XBanner.this, position);
                    }
                }
            });
            mPages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loadPages();
        showPage(0);
        if (mPages.size() > 1) {
            postDelayed(mTurn, PAGE_TIME);
        }
    }

    public void setmAdapter(XBannerAdapter adapter) {
        mAdapter = adapter;
        loadPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void loadPages() {
        if (mAdapter != null) {
            for (int i = 0; i < mPages.size(); i++) {
                mAdapter.loadBanner(this, mModels.get(i), mPages.get(i), i);
            }
        }
    }

    private void showPage(int position) {
        mCurrent = position;
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }
}
