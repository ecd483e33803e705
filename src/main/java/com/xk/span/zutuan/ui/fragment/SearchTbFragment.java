/*
 * Loads Taobao results for the search key one page at a time into a one-column list, with
 * pull-to-refresh and load-more. Both gestures adjust pageNum and call initData. initData checks
 * the network, posts the request with its cache helper, parses the JSON on the callback thread,
 * and hands the result to the Handler, which updates the adapter and ends the refresh animations.
 */
package com.xk.span.zutuan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.TbSearchAdapter;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.ui.activity.TbSearchDetailActivity;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;
import com.xk.span.zutuan.utils.http.DealCode;
import com.xk.span.zutuan.utils.http.OkhttpUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Taobao results for the "key" argument, page by page; a tap opens the item's detail.
 */
public class SearchTbFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    protected View rootView;
    protected RecyclerView mSearchTbRecy;
    protected BGARefreshLayout mBGARefreshLayout;
    public TbSearchAdapter mAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment; the network callbacks post
     * their UI work through it.
     */
    private Handler mHandler = new Handler();
    /**
     * The page asked for next. It starts at 1, refresh resets it, load-more raises it, and an
     * empty later page lowers it back.
     */
    int pageNum = 1;

    public static SearchTbFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        SearchTbFragment fragment = new SearchTbFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_searchtb, null, false);
        mSearchTbRecy = (RecyclerView) rootView.findViewById(R.id.searchTb_recy);
        mBGARefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.BGA_refreshLayout);
        // A grid with a single span behaves as a vertical list.
        mSearchTbRecy.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));
        mAdapter = new TbSearchAdapter();
        mAdapter.setContext(getActivity());
        mAdapter.setOnRecyclerItemClickListener(new TbSearchAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, TbGoodsSearchData.ResultsBean data) {
                Intent intent = new Intent(getActivity(), TbSearchDetailActivity.class);
                // The whole result goes along as the "item" extra, which is why ResultsBean is
                // Serializable.
                intent.putExtra("item", data);
                startActivity(intent);
            }
        });
        mSearchTbRecy.setAdapter(mAdapter);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mBGARefreshLayout.setIsShowLoadingMoreView(true);
        initData();
        return rootView;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The page resets and the old rows are cleared before the new request, so the refreshed
        // list starts from page 1 alone.
        pageNum = 1;
        mAdapter.clearData();
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is raised before the request. If the page comes back empty, the response
        // handler lowers it again.
        pageNum++;
        initData();
        // Returning true lets the layout keep showing its loading-more view until endLoadingMore
        // is called in initData's callbacks.
        return true;
    }

    private void initData() {
        // Stops before building a request when offline. It ends both animations, since either
        // gesture may have started this call.
        if (!CheckNetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
            return;
        }
        // The protobuf request combines the search key, the current page and the Android pid from
        // the stored config.
        final byte[] bytes = AddShopParams.TbSearchParams(getActivity(), getArguments().getString("key"), pageNum, new GetPidData(getActivity()).mAndroidPid);
        OkhttpUtils.CachehttpUtils(getActivity(), bytes, "http://app.shop.example/api/tbsearch", new OkhttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "请求超时或失败", Toast.LENGTH_SHORT).show();
                        mBGARefreshLayout.endRefreshing();
                        mBGARefreshLayout.endLoadingMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // DealCode also receives the request bytes and the refresh layout. When it returns
                // null, this callback stops here and does no parsing or UI work.
                byte[] mBytes = DealCode.DealCode(getActivity(), getActivity(), mBGARefreshLayout, response, bytes);
                if (mBytes == null) {
                    return;
                }
                // Parsed on the callback thread, and only the finished list is posted to the
                // Handler.
                final List<TbGoodsSearchData.ResultsBean> data = new Gson().fromJson(new String(mBytes), TbGoodsSearchData.class).getResults();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page 1 means nothing matched. An empty later page means the
                        // end: with pageNum 3 empty, it goes back to 2, so the next load-more asks
                        // for page 3 again. Otherwise the rows go to the adapter.
                        if (data.size() == 0 && pageNum == 1) {
                            Toast.makeText(getActivity(), "您搜索的商品不存在，请重新搜索...", Toast.LENGTH_SHORT).show();
                        } else if (data.size() == 0) {
                            pageNum--;
                            Toast.makeText(getActivity(), "无更多数据了...", Toast.LENGTH_SHORT).show();
                        } else {
                            mAdapter.setDataBeen(data);
                        }
                        mBGARefreshLayout.endRefreshing();
                        mBGARefreshLayout.endLoadingMore();
                    }
                });
            }
        });
    }
}
