/*
 * Builds a shop home tab: a product RecyclerView whose header holds a banner carousel, up to four
 * image entries, five category shortcuts, a horizontal star strip, a pinned-item grid and an item
 * count. Loading runs as one chain. initStarData fills the star strip, then initStick appends
 * pinned items to the main adapter, then initData appends a page of regular items and closes the
 * dialog and refresh indicators. Banner and count requests run alongside this chain.
 * Pull-to-refresh resets pageNum and midType, clears the list and restarts the chain, while
 * load-more only advances pageNum and calls initData. initView must run before any request,
 * because it creates mGetPidData, both adapters and the dialog that the callbacks use.
 */
package com.xk.span.zutuan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.stx.xhb.xbanner.XBanner;
import com.umeng.analytics.MobclickAgent;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.BaseShopAdapter;
import com.xk.span.zutuan.adapter.StarShopAdapter;
import com.xk.span.zutuan.adapter.UpdateRecyAdapter;
import com.xk.span.zutuan.common.BackTop;
import com.xk.span.zutuan.common.Constant;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.greendao.gen.CacheTableDao;
import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.xk.span.zutuan.utils.DensityUtil;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddDevice;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.SharedPreferencesUtil;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;
import com.xk.span.zutuan.utils.http.DealCode;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.image.ImageOptions;

/**
 * Acts as its own refresh delegate, receiving the pull-down and load-more callbacks, and as the
 * click listener for the back-top button, view toggles, more button and category shortcuts.
 */
public class UpdateFragment extends Fragment implements Constant, BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    protected View rootView;
    /**
     * Inflated separately and handed to updateRecyAdapter.setHeaderView, so every header widget in
     * initView is looked up in this view, not in rootView.
     */
    private View rootHeader;
    protected RecyclerView mUpdateRecy;
    protected ImageView mBackTop;
    protected AutoRelativeLayout mReLoading;

    private UpdateRecyAdapter updateRecyAdapter;
    private CusGridLayoutManager mGridLayoutManager;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. Every network
     * callback posts through it before touching views.
     */
    private Handler mHandler = new Handler();
    protected BGARefreshLayout mBGARefreshLayout;

    protected XBanner mBannerHeader;
    /**
     * Parsed in initView from the pid argument's icon bytes; its entries drive the five category
     * shortcuts.
     */
    public Pid.BaoInfo.IconMaps mIconMaps;
    public List<Pid.BaoInfo.IconMaps.IconMap> iconMapList;
    public int mIconTypeEnum;
    /**
     * text0 to text4 hold the aliases of icon types 0 to 4 as last read in initView.
     */
    public String text0;
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    protected ImageView mPdImage1;
    protected TextView mPdText1;
    protected AutoLinearLayout mPdLinear1;
    protected ImageView mPdImage2;
    protected TextView mPdText2;
    protected AutoLinearLayout mPdLinear2;
    protected ImageView mPdImage3;
    protected TextView mPdText3;
    protected AutoLinearLayout mPdLinear3;
    protected ImageView mPdImage4;
    protected TextView mPdText4;
    protected AutoLinearLayout mPdLinear4;
    protected ImageView mPdImage5;
    protected TextView mPdText5;
    protected AutoLinearLayout mPdLinear5;
    protected ImageView mImageGrid;
    protected ImageView mImageLinear;

    protected RecyclerView mRecyStar;
    protected AutoLinearLayout mStarGoods;
    protected Button mTextMore;
    /**
     * Adapter of the pinned grid mRecyStick. Its type is 0 for the two-column grid and 1 for the
     * single-column list, switched in onClick.
     */
    public StarShopAdapter mStarShopAdapter;
    protected RecyclerView mRecyStick;

    protected ImageView mEnter1;
    protected ImageView mEnter2;
    protected ImageView mEnter3;
    protected ImageView mEnter4;
    protected LinearLayout mLine1Enter;
    protected LinearLayout mLine2Enter;
    /**
     * True while the main list shows the two-column grid, false after switching to the
     * single-column list.
     */
    private boolean isDefault = true;
    /**
     * Page of regular items to request. It starts at 1, is advanced by load-more, rolled back by
     * failed pages and reset by pull-to-refresh.
     */
    private int pageNum = 1;
    private GetPidData mGetPidData;
    public CacheTableDao mCacheTableDao;
    private LoadingDialog dialog;
    protected TextView mTextUpdate;
    protected TextView mTextStar;
    /**
     * Type sent with the star-strip request. It starts at 1 and switches to 2 once when type 1
     * returns no items; pull-to-refresh sets it back to 1.
     */
    int midType = 1;
    /**
     * Type sent with the pinned-item request: 4 first, then 3 if type 4 returns nothing. Refresh
     * does not reset it, so after a fallback, later chains ask for 3 directly.
     */
    int Stick_type = 4;
    protected TextView mTextShopNum;
    /**
     * Registered at the end of initView and unregistered in onDestroyView.
     */
    private BroadcastReceiver myReceiver;
    public CusGridLayoutManager mStickLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_update, null, false);
        // The header is inflated before initView because initView binds header widgets from
        // rootHeader. headerData then relies on mGetPidData and the adapters that initView
        // creates.
        rootHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_update, null, false);
        initView(rootView);
        headerData();
        initRefresh();

        return rootView;
    }

    /**
     * Starts the three header requests. Only initStarData continues on into initStick and
     * initData, so the product list loads only through this call.
     */
    private void headerData() {
        initStarData();
        // Starts with the first banner URL; initXbData itself retries with the second URL when
        // this one returns no items.
        initXbData("http://api.shop.example/api/bannerpersion");
        initCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRefresh() {
        mBGARefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {//下拉刷新
        // Runs after a 300 ms delay. pageNum and midType return to 1 and the adapter is emptied
        // before the chain restarts, so refreshed items do not stack on old ones. initData later
        // ends the refreshing indicator.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                midType = 1;
                updateRecyAdapter.clearDatas();
                headerData();
            }
        }, 300);
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {//加载更多
        // Returning true tells the layout that more is loading. initData ends the indicator on
        // success, on request failure, or when there is no network.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only regular items page; the star strip and pinned items are not fetched again
                // here.
                pageNum++;
                //数据
                initData();
            }
        });
        return true;
    }

    //Starshop数据的处理--------------------------------------------------------------------------------------
    private void initStarData() {
        if (getActivity() != null) {
            // Always page 1; midType selects which star set the server returns.
            byte[] bytes = AddShopParams.StarShopParams(getActivity(), 1, midType, 0,0,0);
            OkhttpUtils.CachehttpUtils(getActivity(), bytes, "http://api.shop.example/api/itemmid", new OkhttpCallBack() {
                byte[] mBytes;

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initStick();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // DealCode returns the payload to parse or null. On null the strip is skipped,
                    // and initStick is called straight from this callback thread.
                    mBytes = DealCode.DealCode(getActivity(), getActivity(), mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {
                        ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                        final List<ShopInfor.ItemModel> data = shopInfoData.getDataList();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: midType 1 with zero items sets midType to 2 and
                                // requests again, returning before initStick so the chain is not
                                // started twice. If type 2 is also empty, the strip is hidden and
                                // the chain continues.
                                if (data.size() > 0) {
                                    mStarGoods.setVisibility(View.VISIBLE);
                                } else {//如果midType为1且没有数据，改用midType为2重新请求
                                    if (midType == 1) {
                                        midType = 2;
                                        initStarData();
                                        return;
                                    }
                                    mStarGoods.setVisibility(View.GONE);
                                }
                                // A fresh adapter of type 3 replaces mRecyStar's adapter on each
                                // response. The mStarShopAdapter that is emptied here belongs to
                                // the pinned grid, not to this strip.
                                StarShopAdapter starShopAdapter = new StarShopAdapter();
                                starShopAdapter.setType(3);
                                mStarShopAdapter.clearDatas();
                                starShopAdapter.setDataBeen(data);
                                mRecyStar.setAdapter(starShopAdapter);
                                starShopAdapter.notifyDataSetChanged();
                                // Horizontal, not reversed, so the star items scroll sideways in
                                // one row.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                mRecyStar.setLayoutManager(linearLayoutManager);

                                //点击下单详情

                                starShopAdapter.setOnRecyclerItemClickListener(new StarShopAdapter.OnRecyclerItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, ShopInfor.ItemModel data) {
                                        // Example: a show price of 2500 and an EHY price of 1200
                                        // differ by 1300, which is above 1000, so the flag is
                                        // true; equal prices give false. The main list uses the
                                        // same rule.
                                        boolean isPriceGapLarge =
                                               (data.getShowPrice() - data.getEHYPrice()) > 1000l;
                                        new ItemClickUtil(getActivity()).itemClick(getActivity(),isPriceGapLarge, data);
                                    }
                                });
                                // Called only after the strip is built, which keeps the three
                                // requests in order.
                                initStick();
                            }
                        });
                    } else {
                        initStick();
                    }

                }
            });
        }
    }

    private void initStick() {
        // Uses the current pageNum, which is 1 when this runs from the startup or refresh chain,
        // together with Stick_type 4 or 3.
        byte[] bytes = AddShopParams.StarShopParams(getActivity(), pageNum, Stick_type, 0,0,0);
        OkhttpUtils.CachehttpUtils(getActivity(), bytes, "http://api.shop.example/api/itemmid", new OkhttpCallBack() {
            byte[] mBytes;

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed pinned request does not stop the chain; the regular page is still
                // loaded.
                super.onFailure(call, e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                mBytes = DealCode.DealCode(getActivity(), getActivity(), mBGARefreshLayout, response, bytes);
                // With no payload, the chain skips to initData, called directly from the callback
                // thread rather than posted.
                if (mBytes == null) {
                    initData();
                } else {
                    ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                    // Kept in the staticData field so the posted Runnable can read it. A later
                    // response replaces it.
                    staticData = shopInfoData.getDataList();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: type 4 returns 0 items, so Stick_type becomes 3 and the
                            // request repeats without calling initData. The next response, even if
                            // empty, takes the else branch and continues.
                            if (Stick_type == 4 && staticData.size() == 0) {
                                Stick_type = 3;
                                initStick();
                            } else {
                                if (Stick_type == 4 || Stick_type == 3) {
                                    if (!(staticData.size() == 0)) {
                                        // Pinned items are appended to the main list ahead of the
                                        // regular page, and the click listener is attached with
                                        // the same price-gap rule.
                                        updateRecyAdapter.addDatas(staticData);
                                        updateRecyAdapter.notifyDataSetChanged();
                                        updateRecyAdapter.setOnItemClickListener(new BaseShopAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(int position, Object data) {
                                                ShopInfor.ItemModel dataBean = (ShopInfor.ItemModel)data;

                                                boolean isPriceGapLarge = (dataBean.getShowPrice() - dataBean.getEHYPrice()) > 1000l;

                                                new ItemClickUtil(getActivity()).itemClick(getActivity(), isPriceGapLarge,dataBean);
                                            }
                                        });
                                    }
                                }
                                // Runs whether or not pinned items were found, so the regular page
                                // always follows.
                                initData();
                            }
                        }
                    });
                }
            }
        });
    }
    //Starshop数据的处理结束--------------------------------------------------------------------------------------

    public List<ShopInfor.ItemModel> staticData;
    //数据--------------------------------------------------------------------------------------------------
    private void initData() {
        if (CheckNetworkUtil.isNetworkAvailable(getActivity())) {
            // pageNum picks the page; the other parameters are built by AddShopParams.
            byte[] bytes = AddShopParams.ShopParams(getActivity(), pageNum, 1,0,0,0);
            OkhttpUtils.CachehttpUtils(getActivity(), bytes, "http://api.shop.example/api/item", new OkhttpCallBack() {
                byte[] mBytes;
                List<ShopInfor.ItemModel> data;

                @Override
                public void onFailure(Call call, final IOException e) {//失败的处理
                    super.onFailure(call, e);
                    //切回主线程更新UI
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A timeout shows its own toast before the general failure toast.
                            if(e instanceof SocketTimeoutException)
                            {
                                Toast.makeText(getActivity(), "请求超时，请重试", Toast.LENGTH_SHORT).show();
                            }
                            // Rolls the page back so the next load-more asks for it again.
                            // Example: if page 3 fails, pageNum returns to 2, and the next
                            // load-more requests 3 again.
                            pageNum = pageNum - 1;
                            dialog.close();
                            mBGARefreshLayout.endLoadingMore();
                            mBGARefreshLayout.endRefreshing();
                            Toast.makeText(getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    mBytes = DealCode.DealCode(getActivity(), getActivity(), mBGARefreshLayout, response, bytes);
                    if (mBytes != null) {
                        ShopInfor.ShopInfoData shopInfoData = ShopInfor.ShopInfoData.parseFrom(mBytes);
                        data = shopInfoData.getDataList();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Items are only appended here; the list is emptied only by
                                // pull-to-refresh.
                                updateRecyAdapter.addDatas(data);
                                BackTop.BackTop(mUpdateRecy, mGridLayoutManager, mBackTop, updateRecyAdapter);
                                updateRecyAdapter.notifyDataSetChanged();
                                updateRecyAdapter.setOnItemClickListener(new BaseShopAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, Object data) {
                                        ShopInfor.ItemModel dataBean = (ShopInfor.ItemModel) data;

                                        boolean isPriceGapLarge = (dataBean.getShowPrice() - dataBean.getEHYPrice()) > 1000l;

                                        new ItemClickUtil(getActivity()).itemClick(getActivity(), isPriceGapLarge,dataBean);
                                    }
                                });

                                // Closing the dialog and both indicators here ends whichever of
                                // startup, refresh or load-more began the request.
                                dialog.close();
                                mBGARefreshLayout.endLoadingMore();
                                mBGARefreshLayout.endRefreshing();

                            }


                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When DealCode yields nothing, this branch rolls back pageNum and
                                // closes the dialog.
                                pageNum = pageNum - 1;
                                dialog.close();
                            }
                        });
                    }
                }
            });
        } else {
            // Without a network, no request is made. The toast shows, and the dialog and both
            // indicators are closed at once so the UI does not stay in a loading state.
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            dialog.close();
            mBGARefreshLayout.endLoadingMore();
            mBGARefreshLayout.endRefreshing();
        }
    }
    //数据处理结束--------------------------------------------------------------------------------------------

    //XBanner的处理-------------------------------------------------------------------------------------------
    private void initXbData(String url) {
        if (getActivity() != null) {
            // Shared fields come from GetPidData (token, tkid, API type); the device part is built
            // by AddDevice.
            Banner.BannerParams.Builder bannerbulider = Banner.BannerParams.newBuilder();
            //获取公有参数
            bannerbulider.setBaoToken(mGetPidData.mToken)
                    .setTkId(mGetPidData.mTkid)
                    .setApiType(mGetPidData.mApiType);

            //获取私有参数
            AddDevice addDevice = new AddDevice();
            bannerbulider.setD(addDevice.AddBannerDevice(getActivity()));

            Banner.BannerParams params = bannerbulider.build();
            //创建一个输出流
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                //把参数对象写入输出流
                params.writeTo(output);
            } catch (IOException e) {
                // If serializing fails, the stack trace is printed and the request still goes out
                // with whatever bytes were written.
                e.printStackTrace();
            }
            byte[] byteArray = output.toByteArray();

            // Request metadata for OkhttpUtils: the target url, an etag of "1", and the openid
            // from the "loginTb" preferences, with "1" used when none is stored.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", url);
            hashMap.put("etag", "1");
            String openid = new SharedPreferencesUtil(getActivity(), "loginTb").getString("openid");
            if (openid == null) {
                openid = "1";
            }
            hashMap.put("openid", openid);
            OkhttpUtils.OkhttpUtils(byteArray, hashMap, new OkhttpCallBack() {
                private List<Banner.BannerItem> data;

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // The body is read and parsed on the callback thread; only view changes are
                    // posted.
                    byte[] bytes = response.body().bytes();
                    if (bytes != null) {
                        Banner.BannerData bannerData = Banner.BannerData.parseFrom(bytes);
                        data = bannerData.getDataList();
                        // Only the first URL falls back. An empty list there triggers one request
                        // to the second URL from this thread. An empty list from the second URL
                        // hides the banner instead, so the retry happens at most once.
                        if (url.equals("http://api.shop.example/api/bannerpersion") && data.size() == 0) {
                            initXbData("http://api.shop.example/api/banner");
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (data.size() == 0) {
                                        mBannerHeader.setVisibility(View.GONE);
                                    } else {
                                        mBannerHeader.setVisibility(View.VISIBLE);
                                    }
                                    // Type 0 items feed the carousel. imageUrl and bData grow
                                    // together, so one position indexes both the picture and the
                                    // item passed to the click handler.
                                    final ArrayList<String> imageUrl = new ArrayList<String>();
                                    final List<Banner.BannerItem> bData = new ArrayList<Banner.BannerItem>();
                                    for (Banner.BannerItem d : data) {
                                        switch (d.getBannerTypeEnum()) {
                                            case 0:
                                                String picUrl = d.getPicUrl();

                                                imageUrl.add(picUrl);
                                                bData.add(d);
                                                //自动播放
                                                mBannerHeader.setData(imageUrl, null);
                                                mBannerHeader.setmAdapter(new XBanner.XBannerAdapter() {
                                                    @Override
                                                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                                                        new ImageOptions.Builder()
                                                                .setUseMemCache(true)
                                                                .setImageScaleType(ImageView.ScaleType.FIT_XY);
                                                        // Loads the picture at the slide's position into the
                                                        // slide view with Glide.
                                                        Glide.with(getActivity()).load(imageUrl.get(position)).into((ImageView) view);
                                                    }
                                                });

                                                mBannerHeader.setOnItemClickListener(new XBanner.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(XBanner banner, int position) {
                                                        new ItemClickUtil().BannerClick(banner.getContext(), mGetPidData.mIsAutoJump, bData.get(position));

                                                    }
                                                });
                                                break;
                                            case 1:
                                                // Types 1 to 4 each fill one entry image, first
                                                // enlarging it through setEnter. A later item with
                                                // the same type overwrites the earlier one, and
                                                // other types are ignored.
                                                setEnter(mEnter1);
                                                Glide.with(getActivity()).load(d.getPicUrl()).placeholder(R.drawable.pic_loading).into(mEnter1);
                                                enterListener(d, mEnter1);
                                                break;
                                            case 2:
                                                setEnter(mEnter2);
                                                Glide.with(getActivity()).load(d.getPicUrl()).placeholder(R.drawable.pic_loading).into(mEnter2);
                                                enterListener(d, mEnter2);
                                                break;
                                            case 3:
                                                setEnter(mEnter3);
                                                Glide.with(getActivity()).load(d.getPicUrl()).placeholder(R.drawable.pic_loading).into(mEnter3);
                                                enterListener(d, mEnter3);
                                                break;
                                            case 4:
                                                setEnter(mEnter4);
                                                Glide.with(getActivity()).load(d.getPicUrl()).placeholder(R.drawable.pic_loading).into(mEnter4);
                                                enterListener(d, mEnter4);
                                                break;
                                            default:
                                                break;
                                        }
                                    }


                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed banner request only reaches the base callback; the banner keeps its
                    // current state.
                    super.onFailure(call, e);
                }
            });
        }

    }
    //XBanner处理结束---------------------------------------------------------------------------------------

    //获取服务器的Banner对象，然后点击跳转
    private void enterListener(final Banner.BannerItem dataBean, View view) {
        // Each entry opens its own banner item through BannerClick, passing the auto-jump flag
        // from GetPidData.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ItemClickUtil().BannerClick(getActivity(), mGetPidData.mIsAutoJump, dataBean);
            }
        });
    }
    //点击事件结束-----------------------------------------------------------------------------------------------


    //修改四个Enter的高度
    private void setEnter(View view) {
        // The height comes from DensityUtil.dip2px for 103. The params object is changed and set
        // back so that the new height takes effect.
        int h = DensityUtil.dip2px(getActivity(), 103);
        ViewGroup.LayoutParams ps = view.getLayoutParams();
        ps.height = h;
        view.setLayoutParams(ps);
    }

    public void initCount() {

        // Needs the "pid" argument stored by newInstance; a fragment created any other way has no
        // arguments to read.
        final Pid.PidData pidData = (Pid.PidData) getArguments().getSerializable("pid");

        // Combines GetPidData's first pid, token, tkid and show-all flag with the item filter from
        // the pid argument.
        byte[] bytes = AddShopParams.CountParams(getActivity(),mGetPidData.mFirstPid,mGetPidData.mToken,mGetPidData.mTkid,mGetPidData.mNotShowAll,pidData.getBaoInfo().getTkItemFilter());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url","http://api.shop.example/api/itemcount");
        hashMap.put("etag", "1");
        // The openid here is read from the "login" preferences and is sent as stored, with no
        // default.
        hashMap.put("openid", new SharedPreferencesUtil(getActivity(),"login").getString("openid"));
        OkhttpUtils.OkhttpUtils(bytes, hashMap, new OkhttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                byte[] bytes = response.body().bytes();
                if (bytes != null) {
                    final Count.CountData countData = Count.CountData.parseFrom(bytes);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = countData.getCount();
                            // Example: a count of 128 is shown as "128" followed by the 款 suffix.
                            mTextShopNum.setText(count+"款");
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the pid data under "pid", the key that initView and initCount read back.
     */
    public static UpdateFragment newInstance(Pid.PidData data) {
        Bundle args = new Bundle();
        args.putSerializable("pid",data);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
        return fragment;

    }


    private void initView(View rootView) {
        mUpdateRecy = (RecyclerView) rootView.findViewById(R.id.update_recy);
        mBackTop = (ImageView) rootView.findViewById(R.id.back_top);
        // The back-top button is wired to this fragment, but onClick has no branch for its id.
        mBackTop.setOnClickListener(this);
        mReLoading = (AutoRelativeLayout) rootView.findViewById(R.id.reLoading);
        mBGARefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.BGA_refreshLayout);
        //header
        mBannerHeader = (XBanner) rootHeader.findViewById(R.id.banner_header);
        mPdImage1 = (ImageView) rootHeader.findViewById(R.id.pd_image1);
        mPdText1 = (TextView) rootHeader.findViewById(R.id.pd_text1);
        mPdLinear1 = (AutoLinearLayout)rootHeader.findViewById(R.id.pd_linear1);
        mPdLinear1.setOnClickListener(this);
        mPdImage2 = (ImageView) rootHeader.findViewById(R.id.pd_image2);
        mPdText2 = (TextView) rootHeader.findViewById(R.id.pd_text2);
        mPdLinear2 = (AutoLinearLayout)rootHeader.findViewById(R.id.pd_linear2);
        mPdLinear2.setOnClickListener(this);
        mPdImage3 = (ImageView) rootHeader.findViewById(R.id.pd_image3);
        mPdText3 = (TextView) rootHeader.findViewById(R.id.pd_text3);
        mPdLinear3 = (AutoLinearLayout)rootHeader.findViewById(R.id.pd_linear3);
        mPdLinear3.setOnClickListener(this);
        mPdImage4 = (ImageView) rootHeader.findViewById(R.id.pd_image4);
        mPdText4 = (TextView) rootHeader.findViewById(R.id.pd_text4);
        mPdLinear4 = (AutoLinearLayout)rootHeader.findViewById(R.id.pd_linear4);
        mPdLinear4.setOnClickListener(this);
        mPdImage5 = (ImageView) rootHeader.findViewById(R.id.pd_image5);
        mPdText5 = (TextView) rootHeader.findViewById(R.id.pd_text5);
        mPdLinear5 = (AutoLinearLayout)rootHeader.findViewById(R.id.pd_linear5);
        mPdLinear5.setOnClickListener(this);
        mTextShopNum = (TextView)rootHeader.findViewById(R.id.text_shopNum);
        mImageGrid = (ImageView) rootHeader.findViewById(R.id.image_grid);
        mImageGrid.setOnClickListener(this);
        mImageLinear = (ImageView) rootHeader.findViewById(R.id.image_linear);
        mImageLinear.setOnClickListener(this);
        mRecyStar = (RecyclerView) rootHeader.findViewById(R.id.recy_star);
        mStarGoods = (AutoLinearLayout)rootHeader.findViewById(R.id.starGoods);
        mTextMore = (Button) rootHeader.findViewById(R.id.text_more);
        mTextMore.setOnClickListener(this);
        mRecyStick = (RecyclerView) rootHeader.findViewById(R.id.recy_stick);
        mEnter1 = (ImageView) rootHeader.findViewById(R.id.enter1);
        mEnter2 = (ImageView) rootHeader.findViewById(R.id.enter2);
        mEnter3 = (ImageView) rootHeader.findViewById(R.id.enter3);
        mEnter4 = (ImageView) rootHeader.findViewById(R.id.enter4);
        mLine1Enter = (LinearLayout) rootHeader.findViewById(R.id.line1_enter);
        mLine2Enter = (LinearLayout) rootHeader.findViewById(R.id.line2_enter);
        // Created before any request, because headerData and initCount read its token, tkid and
        // other fields.
        mGetPidData = new GetPidData(getActivity());
        //友盟数据统计
        MobclickAgent.onProfileSignIn(mGetPidData.mKouling);

        mCacheTableDao = MainApplication.getInstances().getDaoSession().getCacheTableDao();

        // Shown at once. initData closes it when the first page finishes, fails or finds no
        // network.
        dialog = new LoadingDialog(getActivity(), "正在加载中...");
        dialog.show();

        mTextStar = (TextView) rootHeader.findViewById(R.id.text_star);
        mTextUpdate = (TextView) rootHeader.findViewById(R.id.text_update);
        // The section titles are replaced only when the configured names are non-empty; otherwise
        // the layout text stays.
        if(mGetPidData.mTodayName.length()>0) {
            mTextUpdate.setText(mGetPidData.mTodayName);
        }
        if(mGetPidData.mStarName.length()>0){
            mTextStar.setText(mGetPidData.mStarName);
        }


        //布局设置
        mGridLayoutManager = new CusGridLayoutManager(getActivity(), 2);
        mUpdateRecy.setLayoutManager(mGridLayoutManager);
        updateRecyAdapter = new UpdateRecyAdapter();
        updateRecyAdapter.setContext(getActivity());
        mUpdateRecy.setAdapter(updateRecyAdapter);
        // The header becomes part of the main list, so the header scrolls along with the products.
        updateRecyAdapter.setHeaderView(rootHeader);

        //读取分类图标配置
        final Pid.PidData pidData = (Pid.PidData) getArguments().getSerializable("pid");

        ByteString byteString = pidData.getBaoInfo().getIconMaps();
        try {
            // If parsing fails, the stack trace is printed and mIconMaps keeps its earlier value.
            mIconMaps = Pid.BaoInfo.IconMaps.parseFrom(byteString);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        iconMapList = mIconMaps.getIconMapList();
        // Each icon entry with type 0 to 4 fills one of the five shortcuts; for example, type 2
        // sets the third label and image. A null alias keeps the layout text, and the placeholder
        // drawable shows until the URL loads. Other types are skipped.
        for(Pid.BaoInfo.IconMaps.IconMap data:iconMapList) {
            mIconTypeEnum = data.getIconTypeEnum();
        switch (mIconTypeEnum) {
            case 0:
                text0 = data.getAlias();
                if (text0 != null) {
                    mPdText1.setText(text0);
                }
                Glide.with(getActivity()).load(data.getUrl()).placeholder(R.drawable.quanbu).into(mPdImage1);
                break;

            case 1:
                text1 = data.getAlias();
                if (text1 != null) {
                    mPdText2.setText(text1);
                }
                Glide.with(getActivity()).load(data.getUrl()).placeholder(R.drawable.baoyou).into(mPdImage2);
                break;

            case 2:
                text2 = data.getAlias();
                if (text2 != null) {
                    mPdText3.setText(text2);
                }
                Glide.with(getActivity()).load(data.getUrl()).placeholder(R.drawable.youhui).into(mPdImage3);
                break;

            case 3:
                text3 = data.getAlias();
                if (text3 != null) {
                    mPdText4.setText(text3);
                }
                Glide.with(getActivity()).load(data.getUrl()).placeholder(R.drawable.tianmao).into(mPdImage4);
                break;

            case 4:
                text4 = data.getAlias();
                if (text4 != null) {
                    mPdText5.setText(text4);
                }
                Glide.with(getActivity()).load(data.getUrl()).placeholder(R.drawable.juhuasuan).into(mPdImage5);
                break;
        }
    }



        //商品布局，默认两列，可以以列表形式存在
        mStickLayoutManager = new CusGridLayoutManager(getActivity(),2);
        // The pinned grid also starts with two columns and adapter type 0, matching the main
        // list's default.
        mRecyStick.setLayoutManager(mStickLayoutManager);
        mStarShopAdapter = new StarShopAdapter();
        mStarShopAdapter.setContext(getActivity());
        mStarShopAdapter.setType(0);
        mRecyStick.setAdapter(mStarShopAdapter);


        //动态注册广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xk.filter");
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // leixing is matched against four fixed labels that map to filters 0 to 3; any
                // other label goes to filter 4. fl_index defaults to 0, and paixu is passed on
                // unchanged.
                String leixing = intent.getStringExtra("leixing");
                int fl_index = intent.getIntExtra("fl_index", 0);
                String paixu = intent.getStringExtra("paixu");

                        if(leixing.equals("全部")){
                            intentPd(mPdText1.getText().toString(),fl_index,0,paixu);
                        }else if(leixing.equals("9.9包邮")){
                            intentPd(mPdText2.getText().toString(),fl_index,1,paixu);
                        }else if(leixing.equals("20元封顶")){
                            intentPd(mPdText3.getText().toString(),fl_index,2,paixu);
                        }else if(leixing.equals("天猫商品")){
                            intentPd(mPdText4.getText().toString(),fl_index,3,paixu);
                        }else{
                            intentPd(mPdText5.getText().toString(),fl_index,4,paixu);
                        }
            }
        };
        // Registration is skipped when the fragment has no activity, and onDestroyView unregisters
        // under the same condition.
        if(getActivity()!= null){
            getActivity().registerReceiver(myReceiver, filter);
        }

    }

    /**
     * Used by the shortcut clicks: it sends only the title and the filter index to PdLiveActivity.
     */
    private void intentPd(String title,int filter){
        Intent intent = new Intent(getActivity(), PdLiveActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filter", filter);
        startActivity(intent);
    }
    /**
     * Used by the broadcast: it also forwards fl_index and paixu to PdLiveActivity.
     */
    private void intentPd(String title, int fl_index ,int filter,String paixu){
        Intent intent = new Intent(getActivity(), PdLiveActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fl_index", fl_index);
        intent.putExtra("filter", filter);
        intent.putExtra("paixu",paixu);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // The switch to list view happens only while isDefault is true, so repeated taps do
        // nothing. The main list and the pinned grid both move to one column with type 1.
        if (v.getId() == R.id.image_grid) {
            if (isDefault) {
                updateRecyAdapter.setType(1);
                mImageGrid.setVisibility(View.GONE);
                mImageLinear.setVisibility(View.VISIBLE);
                mUpdateRecy.setAdapter(updateRecyAdapter);
                mUpdateRecy.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));
                updateRecyAdapter.notifyDataSetChanged();

                mStarShopAdapter.setType(1);
                mRecyStick.setLayoutManager(new CusGridLayoutManager(getActivity(),1));
                mStarShopAdapter.notifyDataSetChanged();

                isDefault = false;
            }
        } else if (v.getId() == R.id.image_linear) {
            // Back to the grid. The main list reuses mGridLayoutManager, while the pinned grid
            // gets a new two-column manager.
            updateRecyAdapter.setType(0);
            mImageGrid.setVisibility(View.VISIBLE);
            mImageLinear.setVisibility(View.GONE);
            mUpdateRecy.setAdapter(updateRecyAdapter);
            mUpdateRecy.setLayoutManager(mGridLayoutManager);
            updateRecyAdapter.notifyDataSetChanged();

            //star布局
            mStarShopAdapter.setType(0);
            mRecyStick.setLayoutManager(new CusGridLayoutManager(getActivity(),2));
            mStarShopAdapter.notifyDataSetChanged();

            isDefault = true;
        }else if(v.getId() == R.id.text_more){
            Intent intent = new Intent(getActivity(),StarShopActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.pd_linear1){
            // Shortcuts 1 to 5 open PdLiveActivity with filters 0 to 4, titled with each
            // shortcut's current label.
            intentPd(mPdText1.getText().toString(),0);
        }else if(v.getId() == R.id.pd_linear2){
            intentPd(mPdText2.getText().toString(),1);
        }else if(v.getId() == R.id.pd_linear3){
            intentPd(mPdText3.getText().toString(),2);
        }else if(v.getId() == R.id.pd_linear4){
            intentPd(mPdText4.getText().toString(),3);
        }else if(v.getId() == R.id.pd_linear5){
            intentPd(mPdText5.getText().toString(),4);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(getActivity() != null){
            // Pairs with the registration in initView, which runs once per onCreateView, so each
            // view creation registers and unregisters once.
            getActivity().unregisterReceiver(myReceiver);
        }
    }
}
