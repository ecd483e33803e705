/*
 * Turns an item, search result, Taobao result or banner into an API URL plus a serialized protobuf
 * request carrying the Android pid from GetPidData and a device block from AddDevice. show passes
 * both to requestLink, whose OkHttp callback parses the answer with the data type that matches the
 * URL and yields the link or null. show then goes back to the main thread and either shows a
 * network error toast or opens the link as an H5 trade page in the given Activity. ItemShare
 * reuses itemLinkApi, itemLinkRequest and requestLink with its own callback.
 */
package com.xk.span.zutuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.BannerPlan;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.ui.activity.ThemeActivity;
import com.xk.span.zutuan.utils.ParamsUtil.AddDevice;
import com.xk.span.zutuan.utils.http.OkhttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Opens an item or a banner to buy: asks the backend for its link and shows the link on the
 * trade page. A banner that names a theme opens that theme instead.
 */
public class ItemClickUtil {
    /**
     * These URLs also select the answer type in parseLink, which compares them with equals; any
     * URL other than the first three is read as a banner plan answer.
     */
    static final String JUMP_URL = "https://app.shop.example/api/jumpurl";
    static final String JUMP_PLAN = "https://app.shop.example/api/jumpplan";
    static final String TB_PLAN = "https://app.shop.example/api/tbsearchplan";
    static final String BANNER_PLAN = "https://app.shop.example/api/bannerplan";

    public ItemClickUtil() {
    }

    /**
     * The context is not kept; every method takes its own.
     */
    public ItemClickUtil(Context context) {
    }

    /**
     * A show price more than 10 yuan above EHYPrice takes the plan link.
     */
    public void itemClick(Context context, boolean isPriceGapLarge, ShopInfor.ItemModel data) {
        // The caller decides plan or plain link; true sends the JumpPlan request, false the
        // JumpUrl one.
        showItem(context, isPriceGapLarge, data.getItemId());
    }

    public void ItemClick(Context context, GoodsSearchData.ResultBean.ItemsBean data) {
        // A search result takes the plan link whenever the stored auto-jump value read through
        // GetPidData is nonzero.
        showItem(context, new GetPidData(context).mIsAutoJump != 0, data.getItemId());
    }

    public void tbJump(Context context, TbGoodsSearchData.ResultsBean item) {
        // A Taobao result always takes the plain jump link, keyed by its num_iid.
        showItem(context, false, item.getNum_iid());
    }

    public void tbPlan(Context context, TbGoodsSearchData.ResultsBean item) {
        // The answer to this request is read as TbSearchPlanData because the URL is TB_PLAN.
        show(context, TB_PLAN, TbSearchPlan.TbSearchPlanParams.newBuilder()
                .setNumIid(item.getNum_iid())
                .setPid(new GetPidData(context).mAndroidPid)
                .setD(new AddDevice().AddTbPlanDevice(context)).build().toByteArray());
    }

    public void BannerClick(Context context, int isAutoJump, Banner.BannerItem item) {
        // The checks run in order: a nonzero outId wins whatever isAutoJump is, so a banner with
        // outId 2 opens ThemeActivity with extra "outId" 2 and sends no request.
        if (item.getOutId() != 0) {
            Intent intent = new Intent(context, ThemeActivity.class);
            intent.putExtra("outId", item.getOutId());
            context.startActivity(intent);
        } else if (isAutoJump == 0) {
            showItem(context, false, item.getItemId());
        } else {
            show(context, BANNER_PLAN, BannerPlan.BannerPlanParams.newBuilder()
                    .setBannerId(item.getId())
                    .setPid(new GetPidData(context).mAndroidPid)
                    .setD(new AddDevice().AddBannerPlanDevice(context)).build().toByteArray());
        }
    }

    /**
     * The same flag must be given here and to itemLinkRequest, or the answer is parsed as the
     * wrong type.
     */
    static String itemLinkApi(boolean plan) {
        return plan ? JUMP_PLAN : JUMP_URL;
    }

    /**
     * The JumpPlan request for an item's plan link, else the JumpUrl request for its link.
     */
    static byte[] itemLinkRequest(Context context, boolean plan, long itemId, String pid) {
        if (plan) {
            return JumpPlan.JumpPlanParams.newBuilder().setItemId(itemId).setPid(pid)
                    .setD(new AddDevice().AddJumpPlanDevice(context)).build().toByteArray();
        }
        return JumpUrl.JumpUrlParams.newBuilder().setItemId(itemId).setPid(pid)
                .setD(new AddDevice().AddJumpUrlDevice(context)).build().toByteArray();
    }

    /**
     * Posts the request to api and reads the link from the answer of that api.
     */
    static void requestLink(final String api, byte[] body, final LinkCallback callback) {
        // OkhttpUtils.OkhttpUtils reads "url" as the address and "etag" as the If-None-Match
        // header, so every link request goes out with If-None-Match: 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", api);
        params.put("etag", "1");
        OkhttpUtils.OkhttpUtils(body, params, new OkhttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed call is reported as a null link, so the caller treats it like a bad
                // status.
                callback.onLink(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Runs on OkHttp's thread; only a 200 body is parsed, so any other status, a 304
                // included, also gives null.
                callback.onLink(response.code() == 200 ? parseLink(api, response.body().bytes()) : null);
            }
        });
    }

    /**
     * The api argument, not the body, decides which message type the bytes are parsed as.
     */
    private static String parseLink(String api, byte[] body) throws InvalidProtocolBufferException {
        if (api.equals(JUMP_URL)) {
            return JumpUrl.JumpUrlData.parseFrom(body).getUrl();
        } else if (api.equals(JUMP_PLAN)) {
            return JumpPlan.JumpPlanData.parseFrom(body).getUrl();
        } else if (api.equals(TB_PLAN)) {
            return TbSearchPlan.TbSearchPlanData.parseFrom(body).getUrl();
        }
        return BannerPlan.BannerPlanData.parseFrom(body).getUrl();
    }

    private void showItem(Context context, boolean plan, long itemId) {
        // One flag picks both the URL and the request, keeping them matched.
        show(context, itemLinkApi(plan), itemLinkRequest(context, plan, itemId, new GetPidData(context).mAndroidPid));
    }

    private void show(final Context context, String api, byte[] body) {
        requestLink(api, body, new LinkCallback() {
            @Override
            public void onLink(final String link) {
                // The link arrives on OkHttp's thread, so the toast and the trade page are posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (link == null) {
                            Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        HashMap<String, String> exParams = new HashMap<>();
                        exParams.put("isv_code", "appisvcode");
                        // context must be an Activity for this cast; the link opens as an H5 page
                        // and the extra params carry the isv_code.
                        AlibcTrade.show((Activity) context, new AlibcPage(link), new AlibcShowParams(OpenType.H5, false), null, exParams, new AlibcTradeCallback() {
                            @Override
                            public void onTradeSuccess(TradeResult tradeResult) {
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // A trade failure shows the message the trade SDK gave.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Package-private so ItemShare, in the same package, can pass its own callback to requestLink.
     */
    interface LinkCallback {
        /**
         * Called on the network thread; link is null when the request failed.
         */
        void onLink(String link);
    }
}
