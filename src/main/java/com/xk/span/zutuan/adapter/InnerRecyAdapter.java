/*
 * Binds a list of shop items to RecyclerView rows and builds share links for them. Every row uses
 * one of two layouts, picked by the adapter-wide type. Each row shows the title, the
 * struck-through original price, the coupon or threshold text, the sales count, badge icons and a
 * thumbnail. A row click passes the item stored in the row's tag to the registered listener. The
 * share button hands the item and mHandler to ItemShare; the handler then reads a message, builds
 * an encoded query string and opens a ShareDialog. setContext must be called before binding,
 * because GetPidData and the dialog both use mContext.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.utils.DensityUtil;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InnerRecyAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Holds the formatted original price of the row bound most recently; it is overwritten on
     * every bind.
     */
    public String show;
    Context mContext;
    /**
     * The plain query string built by the last share message; mEncode holds its Base64 form, then
     * URL-encoded.
     */
    String url;
    private String mEncode;

    /**
     * Expects a message whose data bundle holds a serializable item under "data" and a jump link
     * under "url". Built with the no-argument constructor, it runs on the looper of the thread
     * that created the adapter.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh GetPidData is built from mContext for each message, so the share fields
            // reflect current values.
            GetPidData getPidData = new GetPidData(mContext);
            //拿出传递过来的Hander中数据,item中内容
            ShopInfor.ItemModel dataBean = (ShopInfor.ItemModel) msg.getData().getSerializable("data");
            //拿出传递过来的Hander中数据,跳转链接
            String tzUrl = msg.getData().getString("url");

            final String mShareUrl = getPidData.mShareUrl;

            // Kouling and wechat become empty strings when null; the other fields are concatenated
            // as they are, so a null value appears as the text "null".
            final String mKouling = getPidData.mKouling == null ? "" :getPidData.mKouling;
            final String mWechat = getPidData.mWechat == null ? "" : getPidData.mWechat;
            final String mAndroidPid = getPidData.mAndroidPid;
            final String mShareyu = getPidData.mShareyu;
            final String mOrCode = getPidData.mOrCode;
            final String mAndroidUrl = getPidData.mAndroidUrl;
            final String mIosUrl = getPidData.mIosUrl;
            String mTz = null;
            String man ;
            // This coupon test is repeated below for the share title and in onBindViewHolder, and
            // must stay in step. When it fails, the price is shown as a "满X减Y" threshold instead
            // of a post-coupon price.
            if (dataBean.getQuanStarFee() <= dataBean.getEHYPrice()&&dataBean.getShowPrice()-dataBean.getQuanAmount()>=0) {
                man = "";
            } else {
                // Example: starting fee 9900 and amount 1000 give "99.0元减10"; the amount uses
                // integer division, so its cents are dropped.
                man = dataBean.getQuanStarFee() / 100.0 +"元" +"减"+ dataBean.getQuanAmount()/100;
            }
            try {
                // Encodes the jump link so its own & and = characters don't split the outer query
                // string.
                mTz = URLEncoder.encode(tzUrl,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Prices are in cents and divided by 100.0, so a ShowPrice of 2990 becomes 29.9; d is
            // the price after the coupon, l is always 1 and p is left empty.
            url = "a="+ dataBean.getShowTitle() +"&b="+dataBean.getPic()+"&c="+dataBean.getShowPrice()/100.0+"&d="+(dataBean.getShowPrice()-dataBean.getQuanAmount())/100.0+"&e="+man+"&f="+mKouling+"&g="+ mAndroidPid+"&h="+mTz+"&i="+mShareyu+"&j="+dataBean.getItemId()+"&k="+mWechat+"&l=1&m="+mOrCode+"&n="+mAndroidUrl+"&o="+mIosUrl+"&p=";

            // NO_WRAP keeps the Base64 text on one line, and URL encoding then escapes its +, /
            // and = characters so it survives as a query value. getBytes uses the platform default
            // charset.
            String mUrl = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(mUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            String price;
            if (dataBean.getQuanStarFee() <= dataBean.getEHYPrice()&&dataBean.getShowPrice()-dataBean.getQuanAmount()>=0) {
                // True when the price after coupon has no cents. For example, 1500 - 500 prints a
                // whole number, while 1500 - 550 prints a decimal.
                if ((dataBean.getShowPrice() - dataBean.getQuanAmount()) % 100 == 0) {
                    price = "【券后价:" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100 + "元】";
                } else {
                    price = "【券后价:" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100.0 + "元】";
                }
            }else {
                // Integer division drops cents, so a starting fee of 9950 shows as 99.
                price = "【满"+dataBean.getQuanStarFee()/100+"减"+dataBean.getQuanAmount()/100+"】";
            }

            // When the share URL ends with "e", the A parameter is joined with & instead of ?.
            if (mShareUrl.endsWith("e")){
                // The dialog is constructed but not kept; the price label is prepended to the
                // title.
                new ShareDialog(mContext, price + dataBean.getShowTitle(), dataBean.getRecommend(), dataBean.getPic(), mShareUrl + "&A=" + mEncode);
            }else {
                new ShareDialog(mContext, price + dataBean.getShowTitle(), dataBean.getRecommend(), dataBean.getPic(), mShareUrl + "?A=" + mEncode);
            }
        }
    };
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener = null;
    /**
     * Type 0 selects item_recy_shopinfor and any other value selects item_linear_shopingor, for
     * all rows at once.
     */
    private int type =0;

    List<ShopInfor.ItemModel> mDataBeen = new ArrayList<>();


    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener mOnRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = mOnRecyclerItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(view, (ShopInfor.ItemModel) view.getTag());
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends to the items already held, so replacing the list needs clearData first.
     */
    public void setDataBeen( List<ShopInfor.ItemModel> dataBeen1) {
        mDataBeen.addAll(dataBeen1);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clearData() {
        mDataBeen.clear();
    }


    @Override
    public int getItemViewType (int position){
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InnerVH mInnerVH=null;
        View view;
        // Both branches register this adapter as the row click listener; onClick reads the item
        // from the tag that onBindViewHolder sets.
        if (type==0) {
            view = View.inflate(parent.getContext(),R.layout.item_recy_shopinfor,null);
            mInnerVH = new InnerVH(view);
            view.setOnClickListener(this);

        }else {
            view = View.inflate(parent.getContext(),R.layout.item_linear_shopingor,null);
            mInnerVH = new InnerVH(view);
            view.setOnClickListener(this);

        }

        return mInnerVH;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof InnerVH) {
            final ShopInfor.ItemModel dataBean = mDataBeen.get(position);
            ((InnerVH) holder).mTextTitle.setText(dataBean.getShowTitle());
            // Whole-yuan prices print without decimals, so 3900 gives "39" and 3990 gives "39.9".
            if (dataBean.getShowPrice() % 100 == 0) {
                    show= ""+ dataBean.getShowPrice() / 100;
            } else {
                show = ""+ dataBean.getShowPrice() / 100.0;
            }
            // Type 0 uses short labels (bare coupon amount, "人已买", "￥"); other types use longer
            // label text.
            if (type==0) {
                ((InnerVH) holder).mQuanzhi.setText("" + dataBean.getQuanAmount() / 100);
                ((InnerVH) holder).mTextCount.setText(dataBean.getSealCount() + "人已买");

                ((InnerVH) holder).mTextSkuprice.setText("￥"+show);
            }else {
                ((InnerVH) holder).mQuanzhi.setText(dataBean.getQuanAmount() / 100 + "元优惠券");
                ((InnerVH) holder).mTextCount.setText("目前销量:"+ dataBean.getSealCount());

                ((InnerVH) holder).mTextSkuprice.setText("在售价:￥" + show);
            }
            ((InnerVH) holder).mTextSkuprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The same coupon test as in mHandler. When it holds, the price after the coupon is
            // shown at size 20; otherwise a "满X减Y" line is shown at size 14 and the icon is
            // hidden. mQuanhou is only touched when type is 0.
            if (dataBean.getQuanStarFee() <= dataBean.getEHYPrice()&&dataBean.getShowPrice()-dataBean.getQuanAmount()>=0) {
                if (type==0) {
                    ((InnerVH) holder).mQuanhou.setVisibility(View.VISIBLE);
                }
                ((InnerVH) holder).mTextPriceIcon.setVisibility(View.VISIBLE);
                ((InnerVH) holder).mTextPrice.setTextSize(20);
                if ((dataBean.getShowPrice() - dataBean.getQuanAmount()) % 100 == 0) {

                    ((InnerVH) holder).mTextPrice.setText("" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100);
                } else {
                    ((InnerVH) holder).mTextPrice.setText("" + (dataBean.getShowPrice() - dataBean.getQuanAmount()) / 100.0);
                }
            } else {
                if (type==0) {
                    ((InnerVH) holder).mQuanhou.setVisibility(View.GONE);
                }
                ((InnerVH) holder).mTextPriceIcon.setVisibility(View.GONE);
                ((InnerVH) holder).mTextPrice.setTextSize(14);
                ((InnerVH) holder).mTextPrice.setText("满" + dataBean.getQuanStarFee() / 100 + "减" + dataBean.getQuanAmount() / 100);
            }
            ((InnerVH) holder).mTextSkuprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The creation time is matched on its first 10 characters against today's
            // "yyyy/MM/dd", so it must use that same date format.
            String pushTime = dataBean.getCreateTime();   //获取当时时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String nowTime = formatter.format(new Date()); //获取当前时间
            int isPinPai = dataBean.getIsPinPai();   //判断是否是品牌直销
            // The isTmall flag picks one of two badge images; any value other than 1 gets the
            // second one.
            if (dataBean.getIsTmall() == 1) {
                ((InnerVH) holder).mItemTape.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((InnerVH) holder).mItemTape.setImageResource(R.drawable.taobao_icon);
            }

            ((InnerVH) holder).mAddImage.removeAllViews();

            // 比较完整的日期部分 (yyyy/MM/dd)
            if (pushTime.startsWith(nowTime.substring(0, 10))) {
                // Badges are added to mAddImage, which is emptied just above because recycled
                // holders still carry the previous item's badges.
                ImageView imageNew = new ImageView(((InnerVH) holder).mAddImage.getContext());
                if (type==0) {
                    // Badges are 30dp square for type 0 and 25dp otherwise, converted to pixels by
                    // DensityUtil.
                    int dp = DensityUtil.dip2px(imageNew.getContext(), 30);
                    imageNew.setLayoutParams(new ViewGroup.LayoutParams(dp, dp));
                }else {
                    int dp = DensityUtil.dip2px(imageNew.getContext(), 25);
                    imageNew.setLayoutParams(new ViewGroup.LayoutParams(dp, dp));
                }

                imageNew.setImageResource(R.drawable.today);
                ((InnerVH) holder).mAddImage.addView(imageNew);
            }

            if (isPinPai == 1){
                ImageView pinpai = new  ImageView(((InnerVH) holder).mAddImage.getContext());
                if (type==0) {
                    int dp = DensityUtil.dip2px(pinpai.getContext(), 30);
                    pinpai.setLayoutParams(new ViewGroup.LayoutParams(dp,dp));
                }else {
                    int dp = DensityUtil.dip2px(pinpai.getContext(), 25);
                    pinpai.setLayoutParams(new ViewGroup.LayoutParams(dp,dp));
                }

                    pinpai.setImageResource(R.drawable.pinpai);
                ((InnerVH) holder).mAddImage.addView(pinpai);
            }
            String pic = dataBean.getPic();
            // Rewrites the URL to request a 320x320 image based on the host marker. For the second
            // marker, a URL that already contains "!qq2" gets "/fwfh/320x320"; one without it gets
            // "!qq2/fwfh/320x320". A first-marker URL that already ends in "_320x320.jpg" skips
            // this branch and, unless it contains the second marker, gets "_.webp" from the final
            // branch.
            if (pic.contains("alicdn")&&!pic.endsWith("_320x320.jpg")){
                pic = pic+"_320x320.jpg_.webp";
            }else if (pic.contains("upaiyun")){
                if (pic.contains("!qq2")){
                    pic =  pic+"/fwfh/320x320";
                }else {
                    pic = pic+"!qq2/fwfh/320x320";
                }
            }else {
                pic = pic+"_.webp";
            }
            Log.d("tag_pic",pic);
            Glide.with(((InnerVH) holder).mImagePic.getContext()).load(pic)
                    .centerCrop()
                    .placeholder(R.drawable.pic_loading)
                    .into(((InnerVH) holder).mImagePic);

            // This tag is what onClick passes to the item listener.
            holder.itemView.setTag(mDataBeen.get(position));
            ((InnerVH) holder).mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**
                     * 分享按钮的点击事件
                     * 分享链接之中所需要的参数通过mHandler传送
                     * 由mHandler处理并展示分享对话框
                     */
                    GetPidData getPidData = new GetPidData(mContext);
                    // On each tap the auto-jump flag and pid are read fresh and passed with the
                    // item and mHandler to ItemShare.
                    int mIsAutoJump = getPidData.mIsAutoJump;
                    String mAndroidPid = getPidData.mAndroidPid;
                    ItemShare.itemShare(mContext,mIsAutoJump,mAndroidPid,dataBean,mHandler);

                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // Returns 0 when the list is null instead of throwing.
        return mDataBeen == null ? 0 : mDataBeen.size();
    }

    /**
     * Receives the clicked row view and the item taken from its tag.
     */
    public interface OnRecyclerItemClickListener {

        void onItemClick(View view, ShopInfor.ItemModel dataBean);
    }
}
