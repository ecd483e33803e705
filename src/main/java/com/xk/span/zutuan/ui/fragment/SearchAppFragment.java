/*
 * Shows goods search results for a key passed in the fragment arguments, in a pull-to-refresh list
 * that switches between a two-column grid and a single column. onCreateView builds the views, the
 * sort popup and the loading dialog, runs the first search, then wires the refresh delegate. Each
 * search posts encoded parameters for the current page and sort order, decodes a 200 body or a
 * stored 304 body into items, and hands them to the adapter through mHandler. Pull-down refresh,
 * load-more and the sort buttons each reset or advance pageNum and order and then run the same
 * search method.
 */
package com.xk.span.zutuan.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.SearchRecyAdapter;
import com.xk.span.zutuan.common.BackTop;
import com.xk.span.zutuan.common.Constant;
import com.xk.span.zutuan.common.CusGridLayoutManager;
import com.xk.span.zutuan.common.LoadingDialog;
import com.xk.span.zutuan.greendao.gen.CacheTable;
import com.xk.span.zutuan.greendao.gen.DbUtil;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.ParamsUtil.AddShopParams;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;
import com.xk.span.zutuan.utils.http.OkhttpUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SearchAppFragment extends Fragment implements View.OnClickListener, Constant, BGARefreshLayout.BGARefreshLayoutDelegate {
	protected ImageView mBackTop;
	protected RadioButton mZonghe;
	protected RadioButton mXiaoliang;
	protected RadioGroup mFilterGp;
	protected ImageView mImageGrid;
	protected ImageView mImageLinear;
	protected AutoRelativeLayout mChangeLayout;
	protected AutoLinearLayout mFilterTop;
	protected RecyclerView mSearchAppRecy;
	protected View rootView;
	public GetPidData mGetPidData;
	protected BGARefreshLayout mBGARefreshLayout;
	protected AutoRelativeLayout mRelative;
	/**
	 * True while the two-column grid is shown; the grid button only switches layouts while it is
	 * true.
	 */
	private boolean isDefault = true;
	public SearchRecyAdapter searchRecyAdapter;
	public CusGridLayoutManager gridLayoutManager;


	/**
	 * Used to run result handling back on the thread that created the fragment, and to delay the
	 * refresh reset by 300 ms.
	 */
	private Handler mHandler = new Handler();
	List<String> strings = new ArrayList<>();


	/******************************popItem****************************/
	private View mPopupView;
	private PopupWindow mPopupWindow;
	protected TextView mTextZh;
	protected TextView mTextAscending;
	protected TextView mTextDescending;
	/**
	 * One-based page sent with each search: set to 1 on refresh, raised by load-more, and lowered
	 * again when a later page comes back empty.
	 */
	int pageNum = 1;
	/**
	 * Sort code sent with each search: 0 for the text_zh popup item, 1 for the xiaoliang button, 2
	 * and 3 for the ascending and descending popup items.
	 */
	int order = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_searcheapp, null, false);
		// initView must run first, because it creates the adapter, the refresh layout reference
		// and the loading dialog that initData uses.
		initView(rootView);
		initData();
		initRefresh();
		return rootView;
	}

	/**
	 * initData reads the key back from these arguments on every search, including refreshes and
	 * load-more.
	 */
	public static SearchAppFragment newInstance(String key){
		Bundle args = new Bundle();
		args.putString("key", key);

		SearchAppFragment fragment = new SearchAppFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * 初始化刷新
	 */
	private void initRefresh() {
		mBGARefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
		mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mBGARefreshLayout.setIsShowLoadingMoreView(true);
	}

	/**
	 * 刷新
	 * @param refreshLayout
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// After 300 ms the page goes back to 1 and the adapter is emptied, so the first page
		// rebuilds the list from nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				searchRecyAdapter.clearData();
				initData();
			}
		}, 300);
	}

	/**
	 * 加载更多
	 * @param refreshLayout
	 * @return
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// The page is raised on the next pass of the main loop, so load-more asks for pageNum + 1;
		// for example, page 2 becomes a request for page 3.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pageNum++;
				initData();
			}
		});
		return true;
	}


	LoadingDialog dialog;
	private String key;
	private void initData() {
		key = getArguments().getString("key");
		// A key equal to this exact string skips the search: the loading dialog closes and an
		// alert shows mAndroidPid from a new GetPidData, with a button that copies the same value
		// to the clipboard.
		if(key.equals("@+7777")){
			dialog.close();
			Dialog mDialog = new AlertDialog.Builder(getActivity()).create();
			mDialog.show();
			Window window = mDialog.getWindow();
			window.setContentView(R.layout.dialog_pid);
			TextView ptpid = window.findViewById(R.id.text_ptpid);
			TextView copyPt = window.findViewById(R.id.copy_ptpid);
			ptpid.setText(new GetPidData(getActivity()).mAndroidPid);
			copyPt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(getActivity(),"复制成功",Toast.LENGTH_SHORT).show();
					ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(new GetPidData(getActivity()).mAndroidPid);
				}
			});
		}else {
			// Without a network the request is never sent; the toast plus ending both refresh
			// states keeps the layout from staying in its loading state.
			if(CheckNetworkUtil.isNetworkAvailable(getActivity())) {
				// Built from key, pageNum and order; its String form is also the cache key, so the
				// same query, page and order map to the same stored row.
				byte[] bytesParams = AddShopParams.SearchParams(getActivity(), key, pageNum,order);
				OkhttpUtils.CachehttpUtils(getActivity(), bytesParams, "http://app.shop.example/api/search", new OkhttpCallBack() {

					// Holds the body for this one request; it stays null unless a 200 body is read
					// or a stored row is found.
					public byte[] mBytes;

					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Both end calls run because the failed request may have come from
								// either a refresh or a load-more.
								dialog.close();
								mBGARefreshLayout.endRefreshing();
								mBGARefreshLayout.endLoadingMore();
							}
						});
					}

					@Override
					public void onResponse(final Call call, final Response response) throws IOException {
						super.onResponse(call, response);
						// A 200 body is stored under the request-params string only when an ETag
						// header is present. A 304 reloads the body stored under that same string.
						if(response.code() == 200) {
							mBytes = response.body().bytes();
							if (response.headers().get("ETag") != null) {
								CacheTable cache = new CacheTable(null, new String(bytesParams), mBytes,
										response.headers().get("ETag"));
								new DbUtil().insert(cache);
							}
						}else if (response.code() == 304){
							List<CacheTable> cacheTable = new DbUtil().queryList(new String(bytesParams));
							if(cacheTable != null && !cacheTable.isEmpty()) mBytes = cacheTable.get(0).getData();
						}

						// Any status other than 200 or 304, or a 304 with no stored row, leaves
						// mBytes null and ends like a failed request.
						if (mBytes == null) {
							// Routing through onFailure reuses its cleanup: dialog closed, refresh
							// and load-more ended.
							onFailure(call, new IOException("search answered " + response.code()));
						} else {
							// The body is parsed as JSON into GoodsSearchData, and only
							// result.items reaches the adapter.
							final GoodsSearchData goodsSearchData = new Gson().fromJson(new String(mBytes), GoodsSearchData.class);
							final List<GoodsSearchData.ResultBean.ItemsBean> data = goodsSearchData.getResult().getItems();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Results are dropped if the fragment has lost its activity by
									// the time the posted work runs, since the toasts and clicks
									// below need it.
									if (getActivity() == null) return;
									dialog.close();
									// An empty first page shows a toast and ends the refresh. An
									// empty later page from a fresh 200 undoes the pageNum++ from
									// load-more, so the next attempt asks for the same page again.
									if(data.size() == 0 && pageNum == 1){
										Toast.makeText(getActivity(), "您搜索的商品不存在，请重新搜索...", Toast.LENGTH_SHORT).show();
										mBGARefreshLayout.endRefreshing();
									}else if(response.code() == 200 && pageNum != 1 && data.size() == 0){
										pageNum--;
										Toast.makeText(getActivity(),"无更多数据了...",Toast.LENGTH_SHORT).show();
										mBGARefreshLayout.endLoadingMore();
									}else {
										// Refresh and every sort change clear the adapter before
										// searching, so page 1 results start from an empty list.
										searchRecyAdapter.setDataBeen(data);
										// Run for each delivered page with the recycler, the grid
										// manager and the back-to-top button.
										BackTop.BackTop(mSearchAppRecy, gridLayoutManager, mBackTop, searchRecyAdapter);
										searchRecyAdapter.notifyDataSetChanged();
										// The click listener is set again on every delivered page;
										// a tap passes the tapped item to ItemClickUtil.
										searchRecyAdapter.setOnRecyclerItemClickListener(new SearchRecyAdapter.OnRecyclerItemClickListener() {
											@Override
											public void onItemClick(View view, GoodsSearchData.ResultBean.ItemsBean data) {
												new ItemClickUtil(getActivity()).ItemClick(getActivity(), data);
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
			}else {
				Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				dialog.close();
				mBGARefreshLayout.endRefreshing();
				mBGARefreshLayout.endLoadingMore();
			}
		}

	}


	//*****************************onClick**********************************
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.zonghe){
			// The zonghe button toggles the sort popup under itself.
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(view);
			} else {
				mPopupWindow.dismiss();
			}
		}else if(view.getId() == R.id.xiaoliang){
			// Each sort choice sets order, clears the list and starts the layout's refresh, which
			// leads into onBGARefreshLayoutBeginRefreshing and a page-1 search.
			order = 1;
			searchRecyAdapter.clearData();
			mBGARefreshLayout.beginRefreshing();
		}else if(view.getId() == R.id.text_zh){
			// The chosen popup item's text becomes the zonghe button's label, so the button shows
			// the current sort.
			mZonghe.setText(mTextZh.getText());
			mPopupWindow.dismiss();
			order = 0;
			searchRecyAdapter.clearData();
			mBGARefreshLayout.beginRefreshing();
		}else if(view.getId() == R.id.text_ascending){
			mZonghe.setText(mTextAscending.getText());
			mPopupWindow.dismiss();
			order = 2;
			searchRecyAdapter.clearData();
			mBGARefreshLayout.beginRefreshing();
		}else if(view.getId() == R.id.text_descending){
			mZonghe.setText(mTextDescending.getText());
			mPopupWindow.dismiss();
			order = 3;
			searchRecyAdapter.clearData();
			mBGARefreshLayout.beginRefreshing();
		}else if(view.getId() == R.id.image_grid){
			if(isDefault){
				mImageGrid.setVisibility(View.GONE);
				mImageLinear.setVisibility(View.VISIBLE);
				// A new one-column manager is made on each switch, and setType(1) tells the
				// adapter to use its single-column items; setting the adapter again rebinds the
				// rows.
				mSearchAppRecy.setLayoutManager(new CusGridLayoutManager(getActivity(), 1));
				searchRecyAdapter.setType(1);
				mSearchAppRecy.setAdapter(searchRecyAdapter);
				searchRecyAdapter.notifyDataSetChanged();
				isDefault = false;
			}
		}else if (view.getId() == R.id.image_linear){
			mImageGrid.setVisibility(View.VISIBLE);
			mImageLinear.setVisibility(View.GONE);
			searchRecyAdapter.setType(0);
			// Switching back reuses the stored two-column gridLayoutManager, the same one handed
			// to BackTop.
			mSearchAppRecy.setLayoutManager(gridLayoutManager);
			mSearchAppRecy.setAdapter(searchRecyAdapter);
			searchRecyAdapter.notifyDataSetChanged();
			isDefault = true;
		}
	}



	private void initView(View rootView) {
		mZonghe = rootView.findViewById(R.id.zonghe);
		mZonghe.setOnClickListener(this);
		mXiaoliang = rootView.findViewById(R.id.xiaoliang);
		mXiaoliang.setOnClickListener(this);
		mFilterGp = rootView.findViewById(R.id.filter_gp);
		mImageGrid = rootView.findViewById(R.id.image_grid);
		mImageGrid.setOnClickListener(this);
		mImageLinear = rootView.findViewById(R.id.image_linear);
		mImageLinear.setOnClickListener(this);
		mChangeLayout = rootView.findViewById(R.id.change_layout);
		mFilterTop = rootView.findViewById(R.id.filter_top);
		mSearchAppRecy = rootView.findViewById(R.id.searchApp_recy);
		mBGARefreshLayout = rootView.findViewById(R.id.BGA_refreshLayout);
		mBackTop = rootView.findViewById(R.id.back_top);
		mRelative = rootView.findViewById(R.id.relative);

		/***********************popItem******************************/
		mPopupView = getActivity().getLayoutInflater().inflate(R.layout.filter_popup, null);
		// The last argument makes the popup focusable.
		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With outside touches on and a background drawable set, taps outside the popup dismiss
		// it.
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));


		mTextZh = (TextView) mPopupView.findViewById(R.id.text_zh);
		mTextZh.setOnClickListener(this);
		mTextAscending = (TextView) mPopupView.findViewById(R.id.text_ascending);
		mTextAscending.setOnClickListener(this);
		mTextDescending = (TextView) mPopupView.findViewById(R.id.text_descending);
		mTextDescending.setOnClickListener(this);
		// The group starts with zonghe checked, which matches the initial order of 0.
		mFilterGp.check(R.id.zonghe);

		order = 0;
		mGetPidData = new GetPidData(getActivity());

		searchRecyAdapter = new SearchRecyAdapter();
		searchRecyAdapter.setContext(getActivity());
		gridLayoutManager = new CusGridLayoutManager(getActivity(), 2);
		mSearchAppRecy.setLayoutManager(gridLayoutManager);
		mSearchAppRecy.setAdapter(searchRecyAdapter);
		// Shown once at creation; every search outcome closes it, including the special-key
		// dialog, the network check and both callbacks.
		dialog = new LoadingDialog(getActivity(), "正在加载中");
		dialog.show();




	}


}
