/*
 * Shows a paged product list in a pull-to-refresh RecyclerView and loads each page from one of two
 * endpoints, chosen by the arguments that newInstance stores. A refresh resets pageNum to 1 and
 * clears the adapter, and load-more increments pageNum. Both paths then call initData, which
 * builds request bytes from pageNum, order and the arguments, sends them through OkhttpUtils and
 * hands the parsed items to the adapter on the UI thread. The order field is seeded from the
 * "paixu" argument in initView and later changed by the filter buttons and popup entries in
 * onClick. Each of those clears the list and restarts refreshing, so page 1 is fetched again with
 * the new order.
 */
package com.xk.span.zutuan.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.InnerRecyAdapter;
import com.xk.span.zutuan.common.BackTop;
import com.xk.span.zutuan.common.Constant;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;
import com.xk.span.zutuan.utils.http.DealCode;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PdLiveFragment extends Fragment implements Constant, BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    protected RecyclerView mRecyInner;
    protected BGARefreshLayout mBGARefreshLayout;
    protected RadioButton mZonghe;
    protected RadioButton mXiaoliang;
    protected RadioGroup mFilterGp;
    protected ImageView mImageGrid;
    protected ImageView mImageLinear;
    protected AutoRelativeLayout mChangeLayout;
    protected ImageView mBackTop;
    protected TextView mTextZh;
    protected TextView mTextAscending;
    protected TextView mTextDescending;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    /**
     * Request body and endpoint of the most recent fetch; initData rebuilds both on every call,
     * and the same bytes are also passed to DealCode when the response arrives.
     */
    byte[] bytes;
    String url;
    private Handler mHandler = new Handler();
    private InnerRecyAdapter innerRecyAdapter;
    /**
     * True while the two-column grid is shown; the grid button in onClick only switches to one
     * column when this is true.
     */
    private boolean isDefault = true;
    protected View rootView;
    /**
     * One-based page index: a refresh sets it to 1, and each load-more raises it before
     * requesting, e.g. 1 becomes 2 for the second page.
     */
    int pageNum = 1;
    /**
     * Sort code sent with every request: 0 pairs with the combined/default entry, 1 with the sales
     * button, 2 with the ascending popup entry and 3 with the descending one.
     */
    int order = 0;
    private int mPageSize;
    /**
     * The two-column manager created in onCreateView; it is the one handed to BackTop after each
     * page loads.
     */
    GridLayoutManager gridLayoutManager;
    public GetPidData mGetPidData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_inner, null, false);
        // initView must run first: it assigns mRecyInner and mBGARefreshLayout used just below,
        // and it sets order from the arguments before the first fetch starts.
        initView(rootView);

        mGetPidData = new GetPidData(getContext());
        gridLayoutManager = new CusGridLayoutManager(getContext(), 2);
        mRecyInner.setLayoutManager(gridLayoutManager);
        innerRecyAdapter = new InnerRecyAdapter();
        innerRecyAdapter.setContext(getContext());
        mRecyInner.setAdapter(innerRecyAdapter);

        initRefresh();
        // The delegate is set inside initRefresh, so this call reaches
        // onBGARefreshLayoutBeginRefreshing and schedules the first page load.
        mBGARefreshLayout.beginRefreshing();
        return rootView;
    }

    /**
     * The four values are read back later: filter, cat and outId in initData on every fetch, and
     * paixu once in initView.
     */
    public static PdLiveFragment newInstance(int filter, int cat, String paixu, int outId) {
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        args.putInt("cat", cat);
        args.putString("paixu", paixu);
        args.putInt("outId", outId);
        PdLiveFragment fragment = new PdLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        // The view holder is created before it is attached, then configured with the load-more
        // text and background.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        //true 表示开启上拉加载更多
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
        refreshViewHolder.setLoadingMoreText("加载更多中...");
        refreshViewHolder.setLoadMoreBackgroundDrawableRes(R.drawable.loading);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // Runs 300 ms later through mHandler, so onDestroyView can cancel it if the view goes away
        // before it fires.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                // Clearing before the fetch means the first page replaces the old list rather than
                // being added after it.
                innerRecyAdapter.clearData();
                initData();
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout that load-more has started; the request callbacks close
        // it with endLoadingMore.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pageNum++;
                initData();
            }
        });
        return true;
    }

    // 获取数据
    private void initData() {
        // When offline no request is made, and both indicators are ended here so neither spinner
        // keeps running.
        if (CheckNetworkUtil.isNetworkAvailable(getContext())) {
            int filter = getArguments().getInt("filter");
            int cat = getArguments().getInt("cat");
            int outId = getArguments().getInt("outId");
            Log.d("tag_pd", outId + "");
            // outId 0 uses the general item endpoint with ShopParams (filter included); any other
            // outId uses the itemmid endpoint with StarShopParams, which receives outId instead of
            // filter.
            if (outId == 0) {
                bytes = AddShopParams.ShopParams(getContext(), pageNum, 0, cat, order, filter);
                url = "https://app.shop.example/api/item";
            } else {
                bytes = AddShopParams.StarShopParams(getContext(), pageNum, 5, outId, order, cat);
                url = "https://app.shop.example/api/itemmid";
            }

            // The callbacks switch to the UI thread with runOnUiThread before touching views or
            // the adapter.
            OkhttpUtils.CachehttpUtils(getContext(), bytes, url, new OkhttpCallBack() {
                public List<ShopInfor.ItemModel> data;
                public byte[] mBytes;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // getActivity() is null once the fragment is detached, and then the toast and
                    // indicator updates are skipped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "请求超时或失败", Toast.LENGTH_SHORT).show();
                                mBGARefreshLayout.endRefreshing();
                                mBGARefreshLayout.endLoadingMore();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // DealCode also receives the refresh layout and the request bytes; a null
                    // result skips parsing and the whole UI update below.
                    mBytes = DealCode.DealCode(getActivity(), getContext(), mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {
                        // parseFrom can throw IOException on bytes it cannot decode, and that
                        // exception leaves onResponse through its throws clause.
                        ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                        data = shopInfoData.getDataList();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    innerRecyAdapter.setDataBeen(data);
                                    // BackTop is given the recycler, the two-column manager, the
                                    // back-to-top image and the adapter again after every page.
                                    BackTop.BackTop(mRecyInner, gridLayoutManager, mBackTop, innerRecyAdapter);
                                    innerRecyAdapter.notifyDataSetChanged();
                                    // The click listener is set anew on each response and replaces
                                    // the previous one.
                                    innerRecyAdapter.setOnRecyclerItemClickListener(new InnerRecyAdapter.OnRecyclerItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, ShopInfor.ItemModel data) {
                                            // The item counts as a large gap when showPrice
                                            // exceeds EHYPrice by more than 1000 in the units
                                            // those fields use, e.g. 2500 − 1200 = 1300 gives
                                            // true, while 2000 − 1200 = 800 gives false.
                                            boolean isPriceGapLarge = data.getShowPrice() - data.getEHYPrice() > 10 * 100;
                                            new ItemClickUtil(getActivity()).itemClick(getActivity(), isPriceGapLarge, data);
                                        }
                                    });
                                    // Both are ended because the same callback serves refresh and
                                    // load-more requests.
                                    mBGARefreshLayout.endLoadingMore();
                                    mBGARefreshLayout.endRefreshing();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending runnable, such as a refresh delayed by 300 ms, so none runs after
        // the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        mPopupWindow.dismiss();
    }

    //初始化布局
    private void initView(View rootView) {
        // 内容区域
        mRecyInner = (RecyclerView) rootView.findViewById(R.id.recy_Inner);
        mBGARefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.BGA_refreshLayout);

        // 筛选标签区域
        mZonghe = (RadioButton) rootView.findViewById(R.id.zonghe);
        mZonghe.setOnClickListener(this);
        mXiaoliang = (RadioButton) rootView.findViewById(R.id.xiaoliang);
        mXiaoliang.setOnClickListener(this);
        mFilterGp = (RadioGroup) rootView.findViewById(R.id.filter_gp);
        mImageGrid = (ImageView) rootView.findViewById(R.id.image_grid);
        mImageGrid.setOnClickListener(this);
        mImageLinear = (ImageView) rootView.findViewById(R.id.image_linear);
        mImageLinear.setOnClickListener(this);
        mChangeLayout = (AutoRelativeLayout) rootView.findViewById(R.id.change_layout);                     // 平铺、线性选项
        mBackTop = (ImageView) rootView.findViewById(R.id.back_top);                                        // 回到顶部

        // 综合筛选PopupWindow
        mPopupView = getActivity().getLayoutInflater().inflate(R.layout.filter_popup, null);
        // The last argument makes the popup focusable. Together with outside touch and a non-null
        // background drawable, this lets a tap outside the popup dismiss it.
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mTextZh = (TextView) mPopupView.findViewById(R.id.text_zh);
        mTextZh.setOnClickListener(this);
        mTextAscending = (TextView) mPopupView.findViewById(R.id.text_ascending);
        mTextAscending.setOnClickListener(this);
        mTextDescending = (TextView) mPopupView.findViewById(R.id.text_descending);
        mTextDescending.setOnClickListener(this);

        // Maps the sort label to a checked button and an order code. The two price labels show the
        // matching popup text on mZonghe. Any label other than the first three ends up as order 3,
        // and a null label checks mZonghe while order keeps its initial 0.
        String mPaixu = getArguments().getString("paixu");
        if (mPaixu != null) {
            if (mPaixu.equals("默认排序")) {
                mFilterGp.check(R.id.zonghe);
                order = 0;
            } else if (mPaixu.equals("销量从多到少")) {
                mFilterGp.check(R.id.xiaoliang);
                order = 1;
            } else if (mPaixu.equals("价格从低到高")) {
                mZonghe.setText(mTextAscending.getText());
                mZonghe.setChecked(true);
                order = 2;
            } else {
                mZonghe.setText(mTextDescending.getText());
                mZonghe.setChecked(true);
                order = 3;
            }
        } else {
            mFilterGp.check(R.id.zonghe);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.zonghe) {
            // The combined button only toggles the popup; the order changes when one of the popup
            // entries is tapped.
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(view);
            } else {
                mPopupWindow.dismiss();
            }
        } else if (view.getId() == R.id.xiaoliang) {
            // beginRefreshing triggers the delegate, which sets pageNum to 1 and fetches with the
            // new order after the 300 ms delay.
            order = 1;
            innerRecyAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_zh) {
            // Each popup entry copies its own text onto mZonghe so the button shows the active
            // sort, then closes the popup and reloads from page 1.
            mZonghe.setText(mTextZh.getText());
            mPopupWindow.dismiss();
            order = 0;
            innerRecyAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_ascending) {
            mZonghe.setText(mTextAscending.getText());
            mPopupWindow.dismiss();
            order = 2;
            innerRecyAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.text_descending) {
            mZonghe.setText(mTextDescending.getText());
            mPopupWindow.dismiss();
            order = 3;
            innerRecyAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (view.getId() == R.id.image_grid) {
            // Switches to one column with item type 1 and swaps the visible toggle icon; a repeat
            // tap while already single-column does nothing.
            if (isDefault) {
                mImageGrid.setVisibility(View.GONE);
                mImageLinear.setVisibility(View.VISIBLE);
                innerRecyAdapter.setType(1);
                mRecyInner.setLayoutManager(new CusGridLayoutManager(getContext(), 1));
                innerRecyAdapter.notifyDataSetChanged();
                isDefault = false;
            }
        } else if (view.getId() == R.id.image_linear) {
            // Restores the two-column grid with item type 0 and resets isDefault so the grid
            // button can switch again.
            mImageGrid.setVisibility(View.VISIBLE);
            mImageLinear.setVisibility(View.GONE);
            innerRecyAdapter.setType(0);
            mRecyInner.setLayoutManager(new CusGridLayoutManager(getContext(), 2));
            innerRecyAdapter.notifyDataSetChanged();
            isDefault = true;
        }
    }
}
