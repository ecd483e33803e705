/*
 * Binds shop item models into grid or list rows and runs a deferred share flow through a Handler.
 * setType picks the layout in onCreate and the wording and badge size in onBind, so it must be set
 * before rows are created. Prices arrive as integer cents and are shown as yuan, dropping the
 * decimals when the amount is whole. The share button passes the item and mHandler to
 * ItemShare.itemShare, and handleMessage rebuilds the encoded share link from GetPidData settings
 * plus the message's item and url, then constructs a ShareDialog with it.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Date;

public class UpdateRecyAdapter extends BaseShopAdapter {
    Context mContext;
    private int type = 0;
    public String show;
    String url;
    GetPidData getPidData;

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Public field holding only the most recently inflated row view.
     */
    public View mInflate;

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Type 0 uses the item_recy_shopinfor layout and any other value uses
        // item_linear_shopingor; the viewType argument is not consulted.
        if (type == 0) {
            mInflate = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
        } else {
            mInflate = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
        }

        return new VH(mInflate);
    }

    /**
     * Created without a Looper argument, so it handles messages on the Looper of the thread that
     * constructs the adapter.
     */
    public Handler mHandler = new Handler() {
        public String price;
        public String mTz;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getPidData = new GetPidData(mContext);
            // Expects the message Bundle to hold a Serializable ItemModel under data and the
            // click-through link under url.
            ShopInfor.ItemModel itemModel = (ShopInfor.ItemModel) msg.getData().getSerializable("data");
            String tzUrl = msg.getData().getString("url");
            String mShareUrl = getPidData.mShareUrl;
            String mKouling = getPidData.mKouling;
            String mWechat = getPidData.mWechat;
            String mAndroidPid = getPidData.mAndroidPid;
            String mYuan = getPidData.mShareyu;
            String mErWm = getPidData.mOrCode;
            String mAndrioidLink = getPidData.mAndroidUrl;
            String mIosLink = getPidData.mIosUrl;
            String mWz;//满减说明
            // A note is written only when the coupon threshold exceeds EHYPrice; threshold 3000
            // and amount 550 give "30.0元减5", because the amount uses integer division.
            if (itemModel.getQuanStarFee() > itemModel.getEHYPrice()) {
                mWz = itemModel.getQuanStarFee() / 100.0 + "元减" + itemModel.getQuanAmount() / 100;
            } else {
                mWz = "";
            }
            try {
                mTz = URLEncoder.encode(tzUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same lettered layout as the search share link, but c and d carry the shown and
            // after-coupon prices in yuan (2000 and 500 give 20.0 and 15.0), j carries the item
            // id, and p is empty.
            url =
                    "a=" + itemModel.getShowTitle() + "&b=" + itemModel.getPic() + "&c=" + itemModel.getShowPrice() / 100.0 +
                            "&d=" + (itemModel.getShowPrice() - itemModel.getQuanAmount()) / 100.0 + "&e=" + mWz +
                            "&f=" + mKouling + "&g=" + mAndroidPid + "&h=" + mTz + "&i=" +
                            mYuan + "&j=" + itemModel.getItemId() + "&k=" + mWechat + "&l=1" +
                            "&m=" + mErWm + "&n=" + mAndrioidLink + "&o=" + mIosLink + "&p=" ;
            // Base64 without line breaks, then URL-encoded so +, / and = survive as the A
            // parameter.
            String encode = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
            try {
                mEncode = URLEncoder.encode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Whole-yuan test on the price after coupon: 2000 - 500 gives 15, 2000 - 550 gives 14.5.
            if ((itemModel.getShowPrice() - itemModel.getQuanAmount()) % 100 == 0) {
                price = "【券后价:" + (itemModel.getShowPrice() - itemModel.getQuanAmount()) / 100 + "元】";
            } else {
                price = "【券后价:" + (itemModel.getShowPrice() - itemModel.getQuanAmount()) / 100.0 + "元】";
            }
            // A share URL ending in e gets & before A, and any other gets ?; the heading is the
            // after-coupon price built above followed by the title.
            if (mShareUrl.endsWith("e")) {
                new ShareDialog(mContext, price + itemModel.getShowTitle(), itemModel.getRecommend(), itemModel.getPic(), mShareUrl + "&A=" + mEncode);
            } else {
                new ShareDialog(mContext, price + itemModel.getShowTitle(), itemModel.getRecommend(), itemModel.getPic(), mShareUrl + "?A=" + mEncode);
            }

        }
    };
    String mEncode;

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int RealPosition, final ShopInfor.ItemModel data) {
        if (viewHolder instanceof VH) {
            ((VH) viewHolder).mTextTitle.setText(data.getShowTitle());
            // Whole-yuan test as for the share title, e.g. 2000 → "20" and 2005 → "20.05".
            if (data.getShowPrice() % 100 == 0) {
                show = data.getShowPrice() / 100 + "";
            } else {
                show = data.getShowPrice() / 100.0 + "";
            }
            // Type 0 shows compact labels (bare coupon amount, "人已买" count, bare price), while
            // other types add wording such as "元优惠券" and "在售价".
            if (type == 0) {
                ((VH) viewHolder).mQuanzhi.setText(data.getQuanAmount() / 100 + "");
                ((VH) viewHolder).mTextCount.setText(data.getSealCount() + "人已买");
                ((VH) viewHolder).mTextSkuprice.setText("￥" + show);
            } else {
                ((VH) viewHolder).mQuanzhi.setText(data.getQuanAmount() / 100 + "元优惠券");
                ((VH) viewHolder).mTextCount.setText("目前销量:" + data.getSealCount());
                ((VH) viewHolder).mTextSkuprice.setText("在售价:￥" + show);
            }

            // The coupon counts as usable when its threshold is at most EHYPrice and it does not
            // push the price below zero; show 2000, amount 500, threshold 1900 and EHYPrice 2000
            // give a red 20sp "15".
            if (data.getQuanStarFee() <= data.getEHYPrice() && data.getShowPrice() - data.getQuanAmount() >= 0) {
                if (type == 0) {
                    ((VH) viewHolder).mQuanhou.setVisibility(View.VISIBLE);
                }
                ((VH) viewHolder).mTextPriceIcon.setVisibility(View.VISIBLE);
                ((VH) viewHolder).mTextPrice.setTextSize(20);
                ((VH) viewHolder).mTextPrice.setTextColor(Color.parseColor("#cc0244"));
                if ((data.getShowPrice() - data.getQuanAmount()) % 100 == 0) {
                    ((VH) viewHolder).mTextPrice.setText("" + (data.getShowPrice() - data.getQuanAmount()) / 100);
                } else {
                    ((VH) viewHolder).mTextPrice.setText("" + (data.getShowPrice() - data.getQuanAmount()) / 100.0);
                }
            } else {
                // Otherwise the price slot shows the coupon rule in grey 14sp, so threshold 3000
                // and amount 500 give "满30减5".
                if (type == 0) {
                    ((VH) viewHolder).mQuanhou.setVisibility(View.GONE);
                }
                ((VH) viewHolder).mTextPriceIcon.setVisibility(View.GONE);
                ((VH) viewHolder).mTextPrice.setTextSize(14);
                ((VH) viewHolder).mTextPrice.setTextColor(Color.parseColor("#949494"));
                ((VH) viewHolder).mTextPrice.setText("满" + data.getQuanStarFee() / 100 + "减" + data.getQuanAmount() / 100);
            }
            ((VH) viewHolder).mTextSkuprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Must be at least 10 characters in yyyy/MM/dd form for the today check below, since
            // substring throws on shorter text and another format never matches.
            String creatTime = data.getCreateTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = df.format(new Date());
            // mAddImage is emptied before badges are added so a recycled row keeps no badges from
            // an earlier item; the today badge goes in first, then the brand badge when isPinPai
            // is 1.
            int ipinpai = data.getIsPinPai();
            if (data.getIsTmall() == 1) {
                ((VH) viewHolder).mItemTape.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((VH) viewHolder).mItemTape.setImageResource(R.drawable.taobao_icon);
            }

            ((VH) viewHolder).mAddImage.removeAllViews();
            // 创建日期与今天相同(比较 yyyy/MM/dd 部分)时显示"今日"标签
            if (creatTime.substring(0, 10).equals(time.substring(0, 10))) {

                ImageView view = new ImageView(((VH) viewHolder).mAddImage.getContext());
                if (type == 0) {
                    // Badges are 30dp square in type 0 rows and 25dp in other rows, converted to
                    // pixels by DensityUtil.
                    int dip = DensityUtil.dip2px(view.getContext(), 30);
                    view.setLayoutParams(new ViewGroup.LayoutParams(dip, dip));
                } else {
                    int dip = DensityUtil.dip2px(view.getContext(), 25);
                    view.setLayoutParams(new ViewGroup.LayoutParams(dip, dip));
                }
                view.setImageResource(R.drawable.today);
                ((VH) viewHolder).mAddImage.addView(view);
            }

            if (ipinpai == 1) {
                ImageView view = new ImageView(((VH) viewHolder).mAddImage.getContext());
                if (type == 0) {
                    int dip = DensityUtil.dip2px(view.getContext(), 30);
                    view.setLayoutParams(new ViewGroup.LayoutParams(dip, dip));
                } else {
                    int dip = DensityUtil.dip2px(view.getContext(), 25);
                    view.setLayoutParams(new ViewGroup.LayoutParams(dip, dip));
                }
                view.setImageResource(R.drawable.pinpai);
                ((VH) viewHolder).mAddImage.addView(view);
            }

            String pic = data.getPic();
            // Picture URLs are rewritten by host: an alicdn URL gets _320x320.jpg_.webp, an
            // upaiyun URL gets /fwfh/320x320 after its !qq2 (with !qq2 added if absent), and
            // anything else gets _.webp, including an alicdn URL already ending in _320x320.jpg.
            if (pic.contains("alicdn") && !pic.endsWith("_320x320.jpg")) {
                pic = pic + "_320x320.jpg_.webp";
            } else if (pic.contains("upaiyun")) {
                if (pic.contains("!qq2")) {
                    pic = pic + "/fwfh/320x320";
                } else {
                    pic = pic + "!qq2/fwfh/320x320";
                }
            } else {
                pic = pic + "_.webp";
            }
            Log.d("tag_pic", pic);
            Glide.with(((VH) viewHolder).mImagePic.getContext()).load(pic).placeholder(R.drawable.pic_loading).into(((VH) viewHolder).mImagePic);

            ((VH) viewHolder).mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the auto-jump flag and pid are read here; ItemShare also receives
                    // mHandler, whose handleMessage builds the share dialog from a message
                    // carrying data and url.
                    GetPidData getPidData = new GetPidData(mContext);
                    int mIsAutoJump = getPidData.mIsAutoJump;
                    String mAndroidPid = getPidData.mAndroidPid;
                    ItemShare.itemShare(mContext, mIsAutoJump, mAndroidPid, data, mHandler);
                }
            });

        }

    }

}
