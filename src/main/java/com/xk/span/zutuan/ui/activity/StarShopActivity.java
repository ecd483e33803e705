/*
 * Shows a paged list of shop items fetched from the server as protobuf bytes, with
 * pull-to-refresh, load-more, four sort orders and a one- or two-column toggle. Every fetch goes
 * through initData, which sends pageNum, a mid type and order, then on the UI thread either hands
 * the page to the adapter, moves from mid type 1 to type 2 once type 1 comes back empty, or stops
 * with a no-more-data toast. Sort clicks set order, clear the adapter and start a refresh, whose
 * callback resets paging before fetching. pageNum, midType and order are shared state changed by
 * the refresh, load-more and click handlers.
 */
package com.xk.span.zutuan.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.StarShopAdapter;
import com.xk.span.zutuan.common.BackTop;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;
import com.xk.span.zutuan.utils.http.DealCode;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class StarShopActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    protected AutoLinearLayout mImageLeftBack;
    protected RecyclerView mRecyStar;
    protected ImageView mImageGrid;
    protected ImageView mImageLinear;

    private View rootFooter;
    protected LinearLayout mLayoutLoad;
    protected TextView mNoMore;
    private LoadingDialog dialog;
    private PopupWindow mPopupWindow;
    private CusGridLayoutManager gridLayoutManager;
    private StarShopAdapter mStarShopAdapter;
    private Handler mHandler = new Handler();
    /**
     * Sort order sent with every request: 0 for text_zh, 1 for xiaoliang, 2 for text_ascending, 3
     * for text_descending; refresh does not reset it.
     */
    private int order;
    private View mPopupView;
    protected TextView mTextZh;
    protected TextView mTextAscending;
    protected TextView mTextDescending;
    public GetPidData mGetPidData;
    String mQueqiaoConfig;
    protected AutoRelativeLayout mChangeLayout;
    protected BGARefreshLayout mBGARefreshLayout;

    // 用于在列表和网格布局之间切换的flag
    private boolean isDefault = true;
    protected RadioButton mZonghe;
    protected RadioButton mXiaoliang;
    protected RadioGroup mFilterGp;
    protected TextView mStarTitle;
    protected ImageView mBackTop;

    /**
     * Item set being paged: 1 first, then 2 once a type 1 request returns no items; refresh puts
     * it back to 1.
     */
    int midType = 1;

    /**
     * Next page to request, starting at 1; load-more increments it before fetching and an empty
     * type 2 page decrements it again.
     */
    int pageNum = 1;
    /**
     * Time of the last no-more-data toast, used to show that toast at most once per 5000 ms.
     */
    private long toastTime;

    /**
     * Because super is not called, no view hierarchy or other superclass state is written into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_star_shop);
        // Inflated before initView, which looks up the footer's load and no-more views inside it.
        rootFooter = LayoutInflater.from(this).inflate(R.layout.footer_comm, null, false);
        initView();
        mGetPidData = new GetPidData(this);
        // Span count 1 gives the default single-column list; onClick swaps in a two-column manager
        // and back to this one.
        gridLayoutManager = new CusGridLayoutManager(this, 1);
        mRecyStar.setLayoutManager(gridLayoutManager);
        mStarShopAdapter = new StarShopAdapter();
        mStarShopAdapter.setContext(this);
        mRecyStar.setAdapter(mStarShopAdapter);
        initRefresh();
        initData(midType);

    }

    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Runs after 300 ms and restarts at page 1 of type 1 with an emptied adapter, keeping the
        // chosen order; sort clicks also arrive here through beginRefreshing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                midType = 1;
                mStarShopAdapter.clearDatas();
                initData(midType);
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Incremented before the posted fetch so initData sends the next page; returning true
        // keeps the layout in loading-more state until endLoadingMore is called.
        pageNum++;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initData(midType);
            }
        });
        return true;
    }

    public void initData(final int type) {
        if (CheckNetworkUtil.isNetworkAvailable(this)) {
            // The type argument, not midType, is what goes into the request.
            final byte[] bytes = AddShopParams.StarShopParams(this, pageNum, type, 0, order, 0);
            OkhttpUtils.CachehttpUtils(this,bytes,"http://app.shop-api.example/api/itemmid", new OkhttpCallBack() {

                public byte[] mBytes;

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    // DealCode turns the response into the payload to parse; when it yields null
                    // nothing below runs, so this code neither updates the list nor ends the
                    // indicators.
                    mBytes = DealCode.DealCode(StarShopActivity.this, StarShopActivity.this, mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {
                        final ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                        final List<ShopInfor.ItemModel> data = shopInfoData.getDataList();
                        // Parsing is done in the callback; only the view work is posted to the UI
                        // thread.
                        StarShopActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: refresh asks for page 1 of type 1 and gets no items, so
                                // page 1 of type 2 is requested instead; likewise an empty page 4
                                // of type 1 during load-more restarts at page 1 of type 2. That
                                // follow-up request ends the indicators.
                                if (type == 1 && data.size() == 0) {
                                    midType = 2;
                                    pageNum = 1;
                                    initData(2);
                                } else if (midType == 2 && data.size() == 0) {
                                    // An empty type 2 page is the end: if page 3 was empty,
                                    // pageNum returns to 2 and the next load-more asks for 3
                                    // again. Toast timing: shown at 0 ms, skipped at 3000, shown
                                    // again at 6000.
                                    pageNum--;
                                    if (System.currentTimeMillis() - toastTime > 5000) {
                                        Toast.makeText(StarShopActivity.this, "无更多数据了...", Toast.LENGTH_SHORT).show();
                                        toastTime = System.currentTimeMillis();
                                    }
                                    mBGARefreshLayout.endLoadingMore();
                                    mBGARefreshLayout.endRefreshing();
                                } else {
                                    mStarShopAdapter.setDataBeen(data);
                                    // The back-to-top button is wired against gridLayoutManager
                                    // after every page that has items.
                                    BackTop.BackTop(mRecyStar, gridLayoutManager, mBackTop, mStarShopAdapter);
                                    mStarShopAdapter.notifyDataSetChanged();
                                    mStarShopAdapter.setOnRecyclerItemClickListener(new StarShopAdapter.OnRecyclerItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, ShopInfor.ItemModel data) {
                                            // True when the shown price exceeds the EHY price by
                                            // more than 1000, e.g. 2500 - 1200 = 1300 gives true,
                                            // 2000 - 1200 = 800 gives false.
                                            boolean isPriceGapLarge = data.getShowPrice() - data.getEHYPrice() > 1000;
                                            new ItemClickUtil(StarShopActivity.this).itemClick(StarShopActivity.this, isPriceGapLarge, data);

                                        }
                                    });
                                    mBGARefreshLayout.endRefreshing();
                                    mBGARefreshLayout.endLoadingMore();
                                }
                            }
                        });
                    }
                }
            });

        } else {
            // Without a network both refresh and load-more indicators are ended so neither keeps
            // spinning.
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.image_leftBack){
            finish();
        }else if(v.getId() == R.id.zonghe){
            // The zonghe button toggles the sort popup open and closed just below itself.
            if(!mPopupWindow.isShowing()){
                mPopupWindow.showAsDropDown(v);  //设置在v的下面
            }else{
                mPopupWindow.dismiss();
            }

        }else if(v.getId() == R.id.text_zh){
            // Each sort choice sets order, clears the list and begins a refresh, which refetches
            // from page 1 of type 1; popup choices also copy their label onto the zonghe button.
            mZonghe.setText(mTextZh.getText());
            mPopupWindow.dismiss();
            order = 0;
            mStarShopAdapter.clearDatas();
            mBGARefreshLayout.beginRefreshing();
        }
        else if(v.getId() == R.id.xiaoliang){
            // Sales sort is a plain button, so there is no popup to dismiss or label to copy.
            order = 1;
            mStarShopAdapter.clearDatas();
            mBGARefreshLayout.beginRefreshing();
        }else if(v.getId() == R.id.text_ascending){
            mZonghe.setText(mTextAscending.getText());
            mPopupWindow.dismiss();
            order = 2;
            mStarShopAdapter.clearDatas();
            mBGARefreshLayout.beginRefreshing();
        }else if(v.getId() == R.id.text_descending){
            mZonghe.setText(mTextDescending.getText());
            mPopupWindow.dismiss();
            order = 3;
            mStarShopAdapter.clearDatas();
            mBGARefreshLayout.beginRefreshing();
        }
        else if(v.getId() == R.id.image_grid){
            // isDefault true means the single-column manager with adapter type 1 is in use, so
            // this branch acts only while two columns are showing; setting the adapter again
            // rebuilds existing rows for the new type.
            if(!isDefault){
                mImageGrid.setVisibility(View.GONE);
                mImageLinear.setVisibility(View.VISIBLE);
                mStarShopAdapter.setType(1);
                mRecyStar.setAdapter(mStarShopAdapter);
                mRecyStar.setLayoutManager(gridLayoutManager);
                mStarShopAdapter.notifyDataSetChanged();
                isDefault = true;
            }
        }else if(v.getId() == R.id.image_linear){
            // Switches to two columns with adapter type 0, creating a new manager each time, and
            // shows the icon for switching back.
            mImageGrid.setVisibility(View.VISIBLE);
            mImageLinear.setVisibility(View.GONE);
            mStarShopAdapter.setType(0);
            mRecyStar.setAdapter(mStarShopAdapter);
            mRecyStar.setLayoutManager(new CusGridLayoutManager(this, 2));
            mStarShopAdapter.notifyDataSetChanged();
            isDefault = false;
        }

    }
    private void initView() {
        // 初始化加载更多布局
        mLayoutLoad = (LinearLayout) rootFooter.findViewById(R.id.layout_load);
        mNoMore = (TextView) rootFooter.findViewById(R.id.no_more);
        mImageLeftBack = (AutoLinearLayout) this.findViewById(R.id.image_leftBack);
        mImageLeftBack.setOnClickListener(this);
        mZonghe = (RadioButton) this.findViewById(R.id.zonghe);
        mZonghe.setOnClickListener(this);
        mXiaoliang = (RadioButton) this.findViewById(R.id.xiaoliang);
        mXiaoliang.setOnClickListener(this);
        mFilterGp = (RadioGroup) this.findViewById(R.id.filter_gp);
        mImageGrid = (ImageView) this.findViewById(R.id.image_grid);
        mImageGrid.setOnClickListener(this);
        mImageLinear = (ImageView) this.findViewById(R.id.image_linear);
        mImageLinear.setOnClickListener(this);
        mChangeLayout = (AutoRelativeLayout) this.findViewById(R.id.change_layout);
        mStarTitle = (TextView) this.findViewById(R.id.star_title);
        mRecyStar = (RecyclerView) this.findViewById(R.id.recy_star);
        mBGARefreshLayout = (BGARefreshLayout) this.findViewById(R.id.BGA_refreshLayout);

        mBackTop = (ImageView) this.findViewById(R.id.back_top);
        mBackTop.setOnClickListener(this);
        /**
         * 设置默认进入的时候图片为可以变化成网格图片
         */
        mImageGrid.setVisibility(View.GONE);
        // Start state matches isDefault true: only the two-column icon is shown.
        mImageLinear.setVisibility(View.VISIBLE);
        // 初始化popupWindow
        mPopupView = getLayoutInflater().inflate(R.layout.filter_popup, null);
        // Created focusable, so the popup takes input while shown.
        mPopupWindow = new PopupWindow(mPopupView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, true);
        //使其可触摸
        mPopupWindow.setTouchable(true);
        //设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
        //设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mTextZh = (TextView) mPopupView.findViewById(R.id.text_zh);
        mTextZh.setOnClickListener(this);
        mTextAscending = (TextView) mPopupView.findViewById(R.id.text_ascending);
        mTextAscending.setOnClickListener(this);
        mTextDescending = (TextView) mPopupView.findViewById(R.id.text_descending);
        mTextDescending.setOnClickListener(this);
        mFilterGp.check(R.id.zonghe);
        order = 0; //默认综合排序

    }
}
