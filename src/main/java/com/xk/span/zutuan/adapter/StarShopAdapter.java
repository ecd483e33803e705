/*
 * Turns shop item models into RecyclerView rows in one of three layouts chosen by type, which
 * defaults to 1, and builds share links for layouts 0 and 1. setDataBeen appends to mDataBeen and
 * copies items not already present into tempData, and tempData is the list that binding, counting
 * and click tags read. Prices are integers divided by 100 for display, shown without decimals when
 * the result is whole. The share button hands the item and mHandler to ItemShare.itemShare, and
 * mHandler builds an encoded query from a message's "data" and "url" and opens a ShareDialog, so
 * setContext must be called first.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StarShopAdapter extends RecyclerView.Adapter<VH> implements View.OnClickListener {
    Context mContext;
    GetPidData getPidData;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refreshes the getPidData field on every message, so settings are never cached
            // between shares.
            getPidData = new GetPidData(mContext);
            String mTz = "";
            ShopInfor.ItemModel data = (ShopInfor.ItemModel) msg.getData().getSerializable("data");
            String tz = msg.getData().getString("url");
            String mShareUrl = getPidData.mShareUrl;
            String mKouling;
            if (getPidData.mKouling == null) {
                mKouling = "";
            } else {
                mKouling = getPidData.mKouling;
            }
            String mWetChat;
            if (getPidData.mWechat == null) {
                mWetChat = "";
            } else {
                mWetChat = getPidData.mWechat;
            }
            String mAndroidPid = getPidData.mAndroidPid;
            String mShareyu = getPidData.mShareyu;
            String mOrCode = getPidData.mOrCode;
            String mAndroidUrl = getPidData.mAndroidUrl;
            String mIosUrl = getPidData.mIosUrl;
            String money;
            // The money text is filled only when getQuanStarFee exceeds getEHYPrice. The first
            // value is divided by 100.0 and the coupon amount by integer 100, so 9900 and 550 give
            // "99.0元减5".
            if (data.getQuanStarFee() > data.getEHYPrice()) {
                money = data.getQuanStarFee() / 100.0 + "元减" + data.getQuanAmount() / 100;
            } else {
                money = "";
            }
            // If encoding fails, mTz stays "" and parameter h is sent empty.
            try {
                mTz = URLEncoder.encode(tz, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Share payload: query string, Base64-encoded, then URL-encoded into the share link
            url = "a=" + data.getShowTitle() + "&b=" + data.getPic() + "&c=" + data.getShowPrice() / 100.0 + "&d=" + (data.getShowPrice() - data.getQuanAmount()) / 100.0 + "&e=" + money + "&f=" + mKouling +
                    "&g=" + mAndroidPid + "&h=" + mTz + "&i=" + mShareyu + "&j=" + data.getItemId() + "&k=" + mWetChat + "&l=" + 1 + "&m=" + mOrCode + "&n=" + mAndroidUrl + "&o=" + mIosUrl;
            // Encoded on one line with NO_WRAP, then URL-encoded into mEncode.
            String encode = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String mPrice;
            // Uses whole-yuan format when the price after coupon has no cents: 1900 gives "19",
            // 1990 gives "19.9".
            if ((data.getShowPrice() - data.getQuanAmount()) % 100 == 0) {
                mPrice = "【券后价:" + (data.getShowPrice() - data.getQuanAmount()) / 100 + "元】";
            } else {
                mPrice = "【券后价:" + (data.getShowPrice() - data.getQuanAmount()) / 100.0 + "元】";
            }
            // Uses "&A=" when the configured share URL ends in "e" and "?A=" otherwise.
            if (mShareUrl.endsWith("e")) {
                new ShareDialog(mContext, mPrice +
                        "" + data.getShowTitle(), data.getRecommend(), data.getPic(), mShareUrl + "&A=" + mEncode);
            } else {
                new ShareDialog(mContext, mPrice +
                        "" + data.getShowTitle(), data.getRecommend(), data.getPic(), mShareUrl + "?A=" + mEncode);
            }
        }
    };
    String url;
    private String mEncode;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener = null;
    /**
     * Accumulates every item passed to setDataBeen, duplicates included.
     */
    private List<ShopInfor.ItemModel> mDataBeen = new ArrayList<>();
    /**
     * Holds each distinct item once, compared by equals, in first-seen order. Display reads this
     * list.
     */
    private List<ShopInfor.ItemModel> tempData = new ArrayList<>();
    private List<Long> hasId = new ArrayList<>();
    /**
     * 0 selects item_recy_shopinfor, 1 selects item_linear_shopingor and any other value selects
     * item_recy_star.
     */
    private int type = 1;
    /**
     * Holds the formatted original price of the most recently bound row.
     */
    public String show;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener l) {
        mOnRecyclerItemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v, (ShopInfor.ItemModel) v.getTag());
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Rescans all of mDataBeen on each call, and contains is linear, so the cost grows with the
     * total item count. For example, adding [A,B] then [A,C] gives mDataBeen A,B,A,C and tempData
     * A,B,C.
     */
    public void setDataBeen(List<ShopInfor.ItemModel> dataBeen) {
        mDataBeen.addAll(dataBeen);
        for (ShopInfor.ItemModel data : mDataBeen) {
            if (!tempData.contains(data)) {
                tempData.add(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter. The view shows the empty list only after a later notify, such
     * as the one inside setDataBeen.
     */
    public void clearDatas() {
        mDataBeen.clear();
        tempData.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh;
        if (type == 0) {
            View inflate = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
            vh = new VH(inflate);
            inflate.setOnClickListener(this);
        } else if (type == 1) {
            View inflate = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
            vh = new VH(inflate);
            inflate.setOnClickListener(this);
        } else {
            View inflate = View.inflate(parent.getContext(), R.layout.item_recy_star, null);
            vh = new VH(inflate);
            inflate.setOnClickListener(this);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Reads from tempData so positions match getItemCount.
        final ShopInfor.ItemModel dataBean = tempData.get(position);
        holder.mTextTitle.setText(dataBean.getShowTitle());
        // 1990 shows "19.9" and 2000 shows "20".
        if (dataBean.getShowPrice() % 100 == 0) {
            show = "" + dataBean.getShowPrice() / 100;
        } else {
            show = "" + dataBean.getShowPrice() / 100.0;
        }
        // The coupon uses integer division, so 550 shows "5" in every layout.
        if (type == 0) {
            holder.mQuanzhi.setText("" + dataBean.getQuanAmount() / 100);
            holder.mTextCount.setText(dataBean.getSealCount() + "人已买");
        } else if (type == 1) {
            holder.mQuanzhi.setText(dataBean.getQuanAmount() / 100 + "优惠券");
            holder.mTextCount.setText("目前销量:" + dataBean.getSealCount());
        } else {
            holder.mTextCount.setText(dataBean.getSealCount() + "人已买");
            holder.mQuanzhi.setText("￥" + dataBean.getQuanAmount() / 100 + "元优惠券");
        }
        holder.mTextSkuprice.setText("￥" + show);
        holder.mTextSkuprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The post-coupon price uses the same whole or decimal rule, so 2000 - 500 shows "15".
        if ((dataBean.getShowPrice() - dataBean.getQuanAmount()) % 100 == 0) {
            holder.mTextPrice.setText("" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100);
        } else {
            holder.mTextPrice.setText("" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100.0);
        }
        int isTmall = dataBean.getIsTmall();
        if (isTmall == 1) {
            holder.mItemTape.setImageResource(R.drawable.tianmao_icon);
        } else {
            holder.mItemTape.setImageResource(R.drawable.taobao_icon);
        }
        String pic = dataBean.getPic();
        // The image URL is loaded unchanged, without the size suffix or centerCrop used by the
        // search adapter.
        Glide.with(holder.mImagePic.getContext()).load(pic).placeholder(R.drawable.pic_loading).into(holder.mImagePic);
        // The tag lets onClick hand this row's item to the listener.
        holder.itemView.setTag(tempData.get(position));
        // Rows of any other type get no share listener.
        if (type == 0 || type == 1) {
            holder.mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetPidData getPidData = new GetPidData(mContext);
                    int mIsAutoJump = getPidData.mIsAutoJump;
                    String mAndroidPid = getPidData.mAndroidPid;
                    ItemShare.itemShare(mContext, mIsAutoJump, mAndroidPid, dataBean, mHandler);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts tempData, the de-duplicated list, so duplicate additions do not add rows.
        return tempData == null ? 0 : tempData.size();
    }

    public interface OnRecyclerItemClickListener {
        public void onItemClick(View v, ShopInfor.ItemModel dataBean);
    }
}
