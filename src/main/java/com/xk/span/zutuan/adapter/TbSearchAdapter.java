/*
 * Displays Taobao search results in a RecyclerView and builds a share link for each row. Callers
 * append pages with setDataBeen and reset with clearData, and both refresh the whole list. Every
 * row uses one layout, and the adapter itself handles row taps, passing that row's bound
 * ResultsBean to the registered listener. The share button reads link settings from GetPidData at
 * tap time, packs them with item fields into a lettered query string, Base64- and URL-encodes it,
 * and hands it to ShareDialog, so setContext must be called before any share tap.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.utils.GetPidData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TbSearchAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private Context mContext;
    String mEncode;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener = null;
    //淘宝搜索结果数据
    private List<TbGoodsSearchData.ResultsBean> mDataBeen = new ArrayList<>();

    private int type = 0;
    private String url;


    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnRecyclerItemClickListener != null) {
            // The tag is set in onBindViewHolder to the row's ResultsBean, so the cast holds for
            // any row view built by onCreateViewHolder; with no listener registered, taps are
            // ignored.
            mOnRecyclerItemClickListener.onItemClick(v, (TbGoodsSearchData.ResultsBean) v.getTag());
        }
    }

    public interface OnRecyclerItemClickListener {
        //定义一个item点击事件的回调接口
        void onItemClick(View view, TbGoodsSearchData.ResultsBean data);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends rather than replaces, so two calls with 10 results each give 20 rows; call clearData
     * first to start a new search.
     */
    public void setDataBeen(List<TbGoodsSearchData.ResultsBean> dataBeen) {
        mDataBeen.addAll(dataBeen);
        notifyDataSetChanged();
    }

    public void clearData() {
        mDataBeen.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflate = View.inflate(parent.getContext(), R.layout.item_linear_tbsearch, null);
        VH vh = new VH(inflate);
        inflate.setOnClickListener(this);
        return vh;
    }

    public String pic;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VH) {
            final TbGoodsSearchData.ResultsBean itemsBean = mDataBeen.get(position);
            ((VH) holder).mTextTitle.setText(itemsBean.getTitle());
            ((VH) holder).mTextCount.setText("目前销量:" + itemsBean.getVolume());
            ((VH) holder).mTextSkuprice.setText(itemsBean.getCoupon_info());
            ((VH) holder).mTextPrice.setText(itemsBean.getZk_final_price() + "");
            if (itemsBean.getUser_type() == 1) {
                ((VH) holder).mItemTape.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((VH) holder).mItemTape.setImageResource(R.drawable.taobao_icon);
            }
            // Public field overwritten on each bind, so it holds the picture URL of the most
            // recently bound row, not of any particular one.
            pic = itemsBean.getPict_url();
            Glide.with(((VH) holder).mImagePic.getContext()).load(pic).centerCrop().placeholder(R.drawable.pic_loading).into(((VH) holder).mImagePic);
            //将数据源绑定到view,设置标签供点击事件使用
            holder.itemView.setTag(mDataBeen.get(position));
            ((VH) holder).mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings are read when the button is tapped, not when the row is bound, so
                    // they reflect what GetPidData provides at that moment.
                    GetPidData getPidData = new GetPidData(mContext);
                    String mShareUrl = getPidData.mShareUrl;
                    String mKouling = getPidData.mKouling;
                    // Empty strings keep the text null out of the f and k query values.
                    if (mKouling == null) {
                        mKouling = "";
                    }
                    String mWechat = getPidData.mWechat;
                    if (mWechat == null) {
                        mWechat = "";
                    }
                    String mAndroidPid = getPidData.mAndroidPid;
                    String mYuan = getPidData.mShareyu;
                    String mErWm = getPidData.mOrCode;
                    String mAndrioidLink = getPidData.mAndroidUrl;
                    String mIosLink = getPidData.mIosUrl;
                    String mWz = itemsBean.getCoupon_info();//券须知
                    String mRemommond = itemsBean.getItem_description();//产品描述
                    String mTz = null;//链接地址
                    try {
                        // UTF-8 is always supported, so the catch does not run in practice;
                        // encoding keeps the click URL's own & and = from splitting the outer
                        // query.
                        mTz = URLEncoder.encode(itemsBean.getCoupon_click_url(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Keys a to p in fixed order, where c, d and j are left empty, l is always 1,
                    // and the url field keeps only the last tapped item's query.
                    url =
                            "a=" + itemsBean.getTitle() + "&b=" + itemsBean.getPict_url() + "&c=" +
                                    "&d=" + "&e=" + mWz + "&f=" + mKouling + "&g=" + mAndroidPid + "&h=" + mTz
                                    + "&i=" + mYuan + "&j=" +
                                    "&k=" + mWechat + "&l=1" + "&m=" + mErWm + "&n=" + mAndrioidLink + "&o=" + mIosLink + "&p=" + itemsBean.getZk_final_price();
                    // NO_WRAP keeps the Base64 on one line, and URL-encoding then escapes its +, /
                    // and = so the value survives as the A parameter.
                    String encode = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
                    try {
                        mEncode = URLEncoder.encode(encode, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A share URL ending in e gets the payload after &, and any other URL gets it
                    // after ?; either dialog gets the discount price and title as heading, the
                    // item description and the picture.
                    if (mShareUrl.endsWith("e")) {
                        new ShareDialog(mContext, "【折扣价:" + itemsBean.getZk_final_price() + "元】" + itemsBean.getTitle(), mRemommond, itemsBean.getPict_url(), mShareUrl + "&A=" + mEncode);
                    } else {
                        new ShareDialog(mContext, "【折扣价:" + itemsBean.getZk_final_price() + "元】" + itemsBean.getTitle(), mRemommond, itemsBean.getPict_url(), mShareUrl + "?A=" + mEncode);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataBeen == null ? 0 : mDataBeen.size();
    }


}
