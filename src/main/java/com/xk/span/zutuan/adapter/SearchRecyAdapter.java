/*
 * Turns a list of search-result goods into RecyclerView rows and builds a share link when a row's
 * share button is tapped. Rows use one of two layouts, chosen by the type field. setDataBeen
 * appends items and clearData empties the list, and both refresh the view. Binding fills in the
 * text, a resized image URL, a badge icon and an optional extra image, and sets the item as the
 * row's tag so onClick can pass it to the registered listener. The share button hands the item and
 * mHandler to ItemShare.itemSearchShare, and mHandler turns a message carrying "data" and "url"
 * into a ShareDialog, so setContext must be called before any share.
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
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.utils.DensityUtil;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchRecyAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * handleMessage runs there. It takes the item from the Bundle key "data" and a link from
     * "url", merges them with settings read from GetPidData, and opens a ShareDialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GetPidData getPidData = new GetPidData(mContext);
            GoodsSearchData.ResultBean.ItemsBean data = (GoodsSearchData.ResultBean.ItemsBean) msg.getData().getSerializable("data");
            String tz = msg.getData().getString("url");
            String mShareUrl = getPidData.mShareUrl;
            String mKouling;
            // Kouling and WeChat fall back to "" so those parameters never carry the text "null".
            // The other settings are concatenated as they are.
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
            // text is never reassigned, so parameter e is always empty here.
            String text = "";
            String mTz = "";
            // If encoding fails, mTz stays "" and parameter h is sent empty.
            try {
               mTz = URLEncoder.encode(tz, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Share payload: query string, Base64-encoded, then URL-encoded into the share link
            url = "a=" + data.getTitle() + "&b=" + data.getPic() + "&c=" + data.getSKUPrice() + "&d=" + data.getPrice() + "&e=" + text + "&f=" + mKouling +
                    "&g=" + mAndroidPid + "&h=" + mTz + "&i=" + mShareyu + "&j=" + data.getItemId() + "&k=" + mWetChat + "&l=" + 1 + "&m=" + mOrCode + "&n=" + mAndroidUrl + "&o=" + mIosUrl  + "&p=";
            // NO_WRAP keeps the Base64 output on one line. URL-encoding then escapes its '+', '/'
            // and '=' characters so the value fits in a query.
            String encode = android.util.Base64.encodeToString(url.getBytes(), android.util.Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Chooses how A is appended: with "&" when the configured share URL ends in "e",
            // otherwise with "?". For example, a base of ".../page" becomes
            // ".../page?A=<encoded>".
            if (mShareUrl.endsWith("e")) {
                // The dialog title is "【券后价:" followed by the price, "元】" and the item title. The
                // constructed dialog is not stored.
                new ShareDialog(mContext, "【券后价:" + data.getPrice() + "元】" +
                        "" + data.getTitle()
                        , data.getRecommend(), data.getPic(), mShareUrl + "&A=" + mEncode);
            } else {
                new ShareDialog(mContext, "【券后价:" + data.getPrice() + "元】" +
                        "" + data.getTitle()
                        , data.getRecommend(), data.getPic(), mShareUrl + "?A=" + mEncode);
            }
        }
    };
    /**
     * Both fields are overwritten by each share message.
     */
    private String url;
    String mEncode;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener = null;
    /**
     * Starts empty and is only appended to or cleared, never reassigned.
     */
    private List<GoodsSearchData.ResultBean.ItemsBean> mDataBeen = new ArrayList<>();
    /**
     * 0 selects item_recy_shopinfor and any other value selects item_linear_shopingor. This also
     * controls the text format in onBindViewHolder.
     */
    private int type = 0;
    /**
     * Holds the image URL of the most recently bound row.
     */
    public String pic;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener l) {
        mOnRecyclerItemClickListener = l;
    }

    /**
     * The tag was set in onBindViewHolder, so the listener receives the item of the tapped row.
     */
    @Override
    public void onClick(View v) {
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v, (GoodsSearchData.ResultBean.ItemsBean) v.getTag());
        }
    }

    /**
     * Rows already on screen keep their old layout until they are created or bound again.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate and duplicates are kept. Call
     * clearData first to start over.
     */
    public void setDataBeen(List<GoodsSearchData.ResultBean.ItemsBean> dataBeen) {
        mDataBeen.addAll(dataBeen);
        notifyDataSetChanged();
    }

    public void clearData() {
        mDataBeen.clear();
        notifyDataSetChanged();
    }

    /**
     * Every position reports the same view type, so all rows share one layout at a time.
     */
    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Branches on the field type rather than viewType. The two are equal because
        // getItemViewType returns type.
        VH vh;
        if (type == 0) {
            // Inflating with a null parent means the root's XML layout params are not applied.
            View inflate = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
            vh = new VH(inflate);
            inflate.setOnClickListener(this);
        } else {
            View inflate = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
            vh = new VH(inflate);
            inflate.setOnClickListener(this);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            final GoodsSearchData.ResultBean.ItemsBean itemsBean = mDataBeen.get(position);
            ((VH) holder).mTextTitle.setText(itemsBean.getTitle());
            // Type 0 shows bare values: the int cast drops any fractional part of the coupon, and
            // the count reads "N人已买". The other layout adds unit text to each value.
            if (type == 0) {
                ((VH) holder).mQuanzhi.setText("" + (int) itemsBean.getQuanMoney());
                ((VH) holder).mTextCount.setText(itemsBean.getSealCount() + "人已买");
                ((VH) holder).mTextSkuprice.setText("￥" + itemsBean.getSKUPrice());
            } else {
                ((VH) holder).mQuanzhi.setText(itemsBean.getQuanMoney() + "元优惠券");
                ((VH) holder).mTextCount.setText("目前销量:" + itemsBean.getSealCount());
                ((VH) holder).mTextSkuprice.setText("在售价:￥" + itemsBean.getSKUPrice());
            }
            ((VH) holder).mTextPrice.setText("" + itemsBean.getPrice());
            ((VH) holder).mTextSkuprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Appends a size suffix chosen by host marker. The first marker gets
            // "_320x320.jpg_.webp". The second gets "/fwfh/320x320", prefixed with "!qq2" when
            // that is absent. Any other URL gets "_.webp", so "x.jpg" becomes "x.jpg_.webp".
            pic = itemsBean.getPic();
            if (pic.contains("alicdn")) {
                pic += "_320x320.jpg_.webp";
            } else if (pic.contains("upaiyun")) {
                if (pic.contains("!qq2")) {
                    pic += "/fwfh/320x320";
                } else {
                    pic += "!qq2/fwfh/320x320";
                }
            } else {
                pic += "_.webp";
            }
            Glide.with(((VH) holder).mImagePic.getContext()).load(pic).centerCrop().placeholder(R.drawable.pic_loading).into(((VH) holder).mImagePic);
            if (itemsBean.getIsTmall() == 1) {
                ((VH) holder).mItemTape.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((VH) holder).mItemTape.setImageResource(R.drawable.taobao_icon);
            }
            // The column value arrives as a String and is parsed to a long, so a non-numeric value
            // throws NumberFormatException. Values of 8 or more add the pinpai image.
            long itemColumns = Long.parseLong(itemsBean.getItemcolumns());
            ((VH) holder).mAddImage.removeAllViews();
            if (itemColumns >= 8) {
                ImageView imageView = new ImageView(((VH) holder).mAddImage.getContext());
                if (type == 0) {
                    // The badge is 30dp square in layout 0 and 25dp otherwise, converted to
                    // pixels.
                    int px = DensityUtil.dip2px(imageView.getContext(), 30);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
                } else {
                    int px = DensityUtil.dip2px(imageView.getContext(), 25);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
                }
                imageView.setImageResource(R.drawable.pinpai);
                ((VH) holder).mAddImage.addView(imageView);
            }
            holder.itemView.setTag(mDataBeen.get(position));
            ((VH) holder).mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the auto-jump flag and pid fresh on each tap.
                    GetPidData getPidData = new GetPidData(mContext);
                    int mIsAutoJump = getPidData.mIsAutoJump;
                    String mAndroidPid = getPidData.mAndroidPid;
                    ItemShare.itemSearchShare(mContext,mIsAutoJump,mAndroidPid,itemsBean,mHandler);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataBeen == null ? 0 : mDataBeen.size();
    }

    public interface OnRecyclerItemClickListener {
        public void onItemClick(View v, GoodsSearchData.ResultBean.ItemsBean dataBean);
    }
}
