/*
 * Shows one theme's products in a two-column grid with a header, pull-to-refresh and load-more,
 * plus a theme title from a separate request. onCreate inflates the header, binds views and reads
 * outId, then requests the title and the first page. Refresh resets pageNum to 1 and clears the
 * adapter, load-more increments pageNum, and both call initData again. Both requests store bodies
 * in the local database, keyed by the request bytes with the response ETag, and read that cache
 * back on a 304.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.BaseShopAdapter;
import com.xk.span.zutuan.adapter.UpdateRecyAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.greendao.gen.CacheTable;
import com.xk.span.zutuan.greendao.gen.DbUtil;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.Theme;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.http.DealCode;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    protected BGARefreshLayout mBGARefreshLayout;
    protected LinearLayout mLinearBack;
    protected TextView mTextThemeTitle;
    public UpdateRecyAdapter mAdapter;
    protected RecyclerView mRecyTheme;
    public View rootHeader;
    private Handler mHandler = new Handler();
    public CusGridLayoutManager mManager;
    protected AutoLinearLayout mBgTheme;
    protected AutoLinearLayout mHeaderTheme;
    private GetPidData mGetPidData;
    public int mOutId;



    protected ImageView mBackTop;


    /**
     * Left empty without calling super, so no instance state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_theme);
        // Inflated before initView, which looks up header_theme inside it and attaches it to the
        // adapter.
        rootHeader = LayoutInflater.from(this).inflate(R.layout.header_theme, null, false);
        // initView must run first because it sets mOutId and creates mAdapter, which initConfig
        // and initData both use.
        initView();
        initConfig();
        initData();
        initRefresh();
    }

    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After a 300 ms delay, the page counter returns to 1 and the list is cleared before page
        // 1 is requested again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                mAdapter.clearDatas();
                initData();
            }
        }, 300);

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The counter rises before the request, so the load after page 1 asks for page 2;
        // returning true tells the layout that loading more has started.
        pageNum++;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
        return true;
    }

    /**
     * Page requested by initData, starting at 1; a failed load-more leaves it incremented.
     */
    int pageNum = 1;

    private void initData() {
        // The request bytes double as the cache key, so each page and outId gets its own cache
        // row.
        final byte[] bytes = AddShopParams.StarShopParams(this, pageNum, 5, mOutId, 0, 0);
        OkhttpUtils.CachehttpUtils(this, bytes, "http://app.shop.example/api/itemmid", new OkhttpCallBack() {
            public byte[] mBytes;
            public List<ShopInfor.ItemModel> data;

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both indicators are stopped so the layout can accept another pull or
                        // load.
                        Toast.makeText(ThemeActivity.this, "请求超时或失败", Toast.LENGTH_SHORT).show();
                        mBGARefreshLayout.endLoadingMore();
                        mBGARefreshLayout.endRefreshing();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // These bytes are what a 200 response caches, and what is parsed for any status
                // other than 304.
                mBytes = DealCode.DealCode(ThemeActivity.this, ThemeActivity.this, mBGARefreshLayout, response, bytes);
                if (response.code() == 200) {
                    if (response.headers().get("ETag") != null) {
                        CacheTable cacheTable = new CacheTable(null, new String(bytes), mBytes, response.headers().get("ETag"));
                        new DbUtil().insert(cacheTable);
                    }
                } else if (response.code() == 304) {
                    // On 304, the first cached row for this key supplies the data; with no cached
                    // list, the method returns.
                    List<CacheTable> cacheTables = new DbUtil().queryList(new String(bytes));
                    if (null != cacheTables) {
                        mBytes = cacheTables.get(0).getData();
                    } else {
                        return;
                    }
                }

                // Nothing is parsed or shown when no bytes are available.
                if (mBytes == null) {
                    return;
                }
                ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                data = shopInfoData.getDataList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are appended, so a refresh relies on the adapter having been
                        // cleared first.
                        mAdapter.addDatas(data);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setOnItemClickListener(new BaseShopAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, Object d) {
                                ShopInfor.ItemModel data = (ShopInfor.ItemModel) d;
                                // A gap over 1000 sets the flag; for example, show price 5000 and
                                // EHY price 3800 give 1200, so isPriceGapLarge is true.
                                boolean isPriceGapLarge = data.getShowPrice() - data.getEHYPrice() > 1000;
                                new ItemClickUtil(ThemeActivity.this).itemClick(ThemeActivity.this, isPriceGapLarge, data);
                            }
                        });
                        // Both states are ended because this callback serves refresh and load-more
                        // alike.
                        mBGARefreshLayout.endLoadingMore();
                        mBGARefreshLayout.endRefreshing();
                    }
                });
            }
        });
    }

    private void initConfig() {
        // Requests the theme for mOutId; unlike initData, any status other than 200 or 304 ends
        // the callback without touching the title.
        final byte[] themeBytes = AddShopParams.ThemeParams(this, mOutId);
        OkhttpUtils.CachehttpUtils(this, themeBytes, "http://app.shop.example/api/theme", new OkhttpCallBack() {
            public byte[] mBytes;

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    mBytes = response.body().bytes();
                    if (response.headers().get("ETag") != null) {
                        CacheTable cacheTable = new CacheTable(null, new String(themeBytes), mBytes, response.headers().get("ETag"));
                        new DbUtil().insert(cacheTable);
                    }
                } else if (response.code() == 304) {
                    List<CacheTable> cacheTables = new DbUtil().queryList(new String(themeBytes));
                    if (null != cacheTables) {
                        mBytes = cacheTables.get(0).getData();
                    } else {
                        return;
                    }
                } else {
                    return;
                }


                // Only the title is taken from the theme model, and it is set on the UI thread.
                Theme.ThemeData themeData = Theme.ThemeData.parseFrom(mBytes);
                final Theme.ThemeModel data = themeData.getData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            mTextThemeTitle.setText(data.getTitle());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    private void initView() {
        mLinearBack = (LinearLayout) findViewById(R.id.linear_back);
        mLinearBack.setOnClickListener(this);
        mTextThemeTitle = (TextView) findViewById(R.id.text_themeTitle);
        mRecyTheme = (RecyclerView) findViewById(R.id.recy_theme);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.BGA_refreshLayout);
        mBackTop = (ImageView) findViewById(R.id.back_top);
        mBgTheme = (AutoLinearLayout) findViewById(R.id.bg_theme);
        mHeaderTheme = (AutoLinearLayout) rootHeader.findViewById(R.id.header_theme);

        mGetPidData = new GetPidData(this);
        // Two columns per row.
        mManager = new CusGridLayoutManager(this, 2);
        mRecyTheme.setLayoutManager(mManager);
        mAdapter = new UpdateRecyAdapter();
        mAdapter.setType(0);
        mAdapter.setContext(this);
        mRecyTheme.setAdapter(mAdapter);
        mAdapter.setHeaderView(rootHeader);
        // A missing extra gives outId 0.
        mOutId = getIntent().getIntExtra("outId", 0);


    }


    @Override
    public void onClick(View view) {
        // Only the back area has a case; clicks on other ids are ignored.
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }
}
