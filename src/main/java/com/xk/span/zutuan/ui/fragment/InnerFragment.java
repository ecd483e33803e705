/*
 * Shows a paged, sortable list of items for one pd/cat pair in a RecyclerView inside a
 * BGARefreshLayout. Pull-to-refresh resets pageNum to 1. Load-more increments it and, unless the
 * last page is reached, calls initData. initData serialises pageNum, pd, cat and order through
 * AddShopParams and posts the bytes with OkhttpUtils. It parses the reply as
 * ShopInfor.ShopInfoData and, on the UI thread, hands the item list to InnerRecyAdapter and stops
 * both indicators. Sort controls change order and refetch page 1, while the grid and list icons
 * swap layout managers and the adapter's view type.
 */
package com.xk.span.zutuan.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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

/**
 * Acts as its own refresh delegate and as the click listener for the sort buttons, the popup
 * entries and the layout icons, so all user actions are routed through onClick and the two
 * BGARefreshLayout callbacks.
 */
public class InnerFragment extends Fragment implements Constant, BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    protected View rootView;
    protected BGARefreshLayout mBGARefreshLayout;
    protected RecyclerView mRecyInner;
    private CusGridLayoutManager gridLayoutManager;
    private InnerRecyAdapter mAdapter;
    private CusGridLayoutManager mListLayoutManager;
    private Handler mHandler = new Handler();
    protected RadioButton mZonghe;
    protected RadioButton mXiaoliang;
    protected RadioGroup mFilterGp;
    protected ImageView mImageGrid;
    protected ImageView mImageLinear;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    protected TextView mTextZh;
    protected TextView mTextAscending;
    protected TextView mTextDescending;
    /**
     * Total page count used by load-more; the end-of-list check only applies while it is nonzero.
     */
    private int mPageSize;
    /**
     * Guards the switch to list mode in the image_grid branch; the image_linear branch sets it
     * back to true.
     */
    private boolean isDefault = true;
    protected AutoRelativeLayout mChangeLayout;
    protected ImageView mBackTop;
    public GetPidData mGetPidData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the XML root are resolved only when the
        // fragment manager attaches the view.
        rootView = inflater.inflate(R.layout.frag_inner, null, false);
        initView(rootView);
        mGetPidData = new GetPidData(getContext());
        // mListLayoutManager has one column and is used for list mode; gridLayoutManager has two
        // columns and is the default. The image_grid and image_linear buttons swap between them.
        mListLayoutManager = new CusGridLayoutManager(getContext(), 1);
        gridLayoutManager = new CusGridLayoutManager(getContext(), 2);
        mRecyInner.setLayoutManager(gridLayoutManager);
        mAdapter = new InnerRecyAdapter();
        mAdapter.setContext(getContext());
        mRecyInner.setAdapter(mAdapter);
        initRefresh();
        // Fires onBGARefreshLayoutBeginRefreshing, which performs the first fetch of page 1.
        mBGARefreshLayout.beginRefreshing();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores pd and cat as arguments; initData reads both back on every request, so the fragment
     * must be created here or given the same keys.
     */
    public static InnerFragment newInstance(int pd, int cat) {
        Bundle args = new Bundle();
        args.putInt("pd", pd);
        args.putInt("cat", cat);//类别参数
        InnerFragment fragment = new InnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before beginRefreshing, otherwise the layout has no delegate to call and no header
     * view to show.
     */
    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        //初始化下拉和上咯效果
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Enables the footer so onBGARefreshLayoutBeginLoadingMore is invoked when the list is
        // scrolled to its end.
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    /**
     * Waits 300 ms before fetching, then restarts from page 1 with an empty adapter so old pages
     * are not mixed with the new result.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        //加载数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                mAdapter.clearData();
                initData();
            }
        }, 300);
    }

    /**
     * Current page sent to the server; reset to 1 by refresh and by the ascending and descending
     * sort choices, and incremented by load-more.
     */
    int pageNum = 1;
    /**
     * Sort code sent with each request: 0 for text_zh, 1 for xiaoliang, 2 for text_ascending, 3
     * for text_descending.
     */
    int order = 0;

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        pageNum++;
        // pageNum is incremented before the check, so with mPageSize 5 pages 2, 3 and 4 are
        // fetched and the attempt at 5 shows the toast instead; pageNum stays at 5 until a refresh
        // resets it.
        if (pageNum >= mPageSize && mPageSize != 0) {
            Toast.makeText(getContext(), "已经到底部了...", Toast.LENGTH_SHORT).show();
            // Returning false tells the refresh layout no load is in progress, so its footer is
            // not left spinning.
            return false;
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
        return true;
    }

    /**
     * Reads pd and cat from the arguments each time, so getArguments must be non-null; the request
     * uses whatever pageNum and order hold at the moment of the call.
     */
    private void initData() {
        int cat = getArguments().getInt("cat");
        int pd = getArguments().getInt("pd");
        if (CheckNetworkUtil.isNetworkAvailable(getContext())) {
            // The final 0 is passed through unchanged; the bytes are also handed to DealCode with
            // the response.
            final byte[] bytes = AddShopParams.ShopParams(getContext(), pageNum, pd, cat, order, 0);
            OkhttpUtils.CachehttpUtils(getContext(), bytes, "https://app.backend.example/api/item", new OkhttpCallBack() {
                public byte[] mBytes;
                public List<ShopInfor.ItemModel> data;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // A null activity means the fragment is detached, so the UI work is skipped
                    // rather than touching views that may be gone.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "请求超时或失败", Toast.LENGTH_SHORT).show();
                                mBGARefreshLayout.endLoadingMore();
                                mBGARefreshLayout.endRefreshing();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // DealCode receives the refresh layout, the response and the original request
                    // bytes; a null result stops processing here and no data is set.
                    mBytes = DealCode.DealCode(getActivity(), getContext(), mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {
                        ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                        data = shopInfoData.getDataList();
                        //设置回到滚动条到顶部
                        if (getActivity() != null) {
                            // The item list is applied through runOnUiThread because adapter and
                            // view calls must run on the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.setDataBeen(data);
                                    // Always passes gridLayoutManager, whichever layout manager is
                                    // currently active.
                                    BackTop.BackTop(mRecyInner, gridLayoutManager, mBackTop, mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                    // The listener is replaced on every successful response, so
                                    // each page load installs a fresh one.
                                    mAdapter.setOnRecyclerItemClickListener(new InnerRecyAdapter.OnRecyclerItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, ShopInfor.ItemModel data) {
                                            long eHYPrice = data.getEHYPrice();
                                            long showPrice = data.getShowPrice();
                                            // Strict comparison: showPrice 5000 and eHYPrice 3500
                                            // give a gap of 1500, so true; a gap of exactly 1000
                                            // gives false.
                                            boolean isPriceGapLarge = showPrice - eHYPrice > 1000;
                                            new ItemClickUtil(getActivity()).itemClick(getActivity(), isPriceGapLarge, data);
                                        }
                                    });
                                    mBGARefreshLayout.endLoadingMore();
                                    mBGARefreshLayout.endRefreshing();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Without a network the request is never sent, so both indicators are stopped here to
            // avoid an endless spinner.
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            mBGARefreshLayout.endLoadingMore();
            mBGARefreshLayout.endRefreshing();
        }
    }

    private void initView(View rootView) {
        mRecyInner = (RecyclerView) rootView.findViewById(R.id.recy_Inner);
        mBGARefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.BGA_refreshLayout);
        mZonghe = (RadioButton) rootView.findViewById(R.id.zonghe);
        mZonghe.setOnClickListener(this);
        mXiaoliang = (RadioButton) rootView.findViewById(R.id.xiaoliang);
        mXiaoliang.setOnClickListener(this);
        mFilterGp = (RadioGroup) rootView.findViewById(R.id.filter_gp);
        mImageGrid = (ImageView) rootView.findViewById(R.id.image_grid);
        mImageGrid.setOnClickListener(this);
        mImageLinear = (ImageView) rootView.findViewById(R.id.image_linear);
        mImageLinear.setOnClickListener(this);
        mChangeLayout = (AutoRelativeLayout) rootView.findViewById(R.id.change_layout);
        // The popup holds the three sort entries and is created once per view; onClick shows or
        // hides it under the zonghe button.
        mPopupView = getActivity().getLayoutInflater().inflate(R.layout.filter_popup, null);
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background drawable is what lets the popup react to outside touches and
        // dismiss itself on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mTextZh = (TextView) mPopupView.findViewById(R.id.text_zh);
        mTextZh.setOnClickListener(this);
        mTextAscending = (TextView) mPopupView.findViewById(R.id.text_ascending);
        mTextAscending.setOnClickListener(this);
        mTextDescending = (TextView) mPopupView.findViewById(R.id.text_descending);
        mTextDescending.setOnClickListener(this);
        // Marks zonghe as the initial choice, matching the starting order of 0.
        mFilterGp.check(R.id.zonghe);
        mBackTop = (ImageView) rootView.findViewById(R.id.back_top);
    }

    @Override
    public void onClick(View v) {
        // Tapping zonghe only toggles the popup; the actual sort change happens when one of its
        // entries is chosen.
        if (v.getId() == R.id.zonghe) {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(v);
            } else {
                mPopupWindow.dismiss();
            }
        } else if (v.getId() == R.id.xiaoliang) {
            // Unlike the ascending and descending entries, this path goes through beginRefreshing,
            // so the 300 ms delay and pageNum reset happen in the delegate.
            order = 1;
            mAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_zh) {
            // Copies the chosen entry's label onto the zonghe button so it shows the active sort.
            mZonghe.setText(mTextZh.getText());
            mPopupWindow.dismiss();
            order = 0;
            mAdapter.clearData();
            mBGARefreshLayout.beginRefreshing();
        } else if (v.getId() == R.id.text_ascending) {
            mZonghe.setText(mTextAscending.getText());
            mPopupWindow.dismiss();
            order = 2;
            mAdapter.clearData();
            // Ascending and descending fetch page 1 at once, without going through
            // beginRefreshing.
            pageNum = 1;
            initData();
        } else if (v.getId() == R.id.text_descending) {
            mZonghe.setText(mTextDescending.getText());
            mPopupWindow.dismiss();
            order = 3;
            mAdapter.clearData();
            pageNum = 1;
            initData();

        } else if (v.getId() == R.id.image_grid) {
            // Switches to one column: view type 1 for the adapter and the single-column manager,
            // then a full rebind so every row takes the new type.
            if (isDefault) {
                mImageGrid.setVisibility(View.GONE);
                mImageLinear.setVisibility(View.VISIBLE);
                //设置Adapter中判断类型
                mAdapter.setType(1);
                //设置linoutmanager
                mRecyInner.setLayoutManager(mListLayoutManager);
                mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.image_linear) {
            // Restores the default two-column grid with adapter type 0 and swaps which icon is
            // visible.
            mImageGrid.setVisibility(View.VISIBLE);
            mImageLinear.setVisibility(View.GONE);
            //设置Adapter中判断类型
            mAdapter.setType(0);
            //设置linoutmanager
            mRecyInner.setLayoutManager(gridLayoutManager);
            mAdapter.notifyDataSetChanged();
            isDefault = true;
        }
    }


}
