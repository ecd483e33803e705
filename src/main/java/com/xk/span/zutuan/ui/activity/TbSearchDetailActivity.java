/*
 * Shows a product detail screen for a search result passed in the intent as "item": header fields
 * are filled from the item, and the description area is a WebView filled with image tags.
 * Descriptions come first from a JSON endpoint queried by item number. When that call fails or
 * returns no images, secondUrl loads the item's product page, cuts a description URL out of its
 * raw text, fetches that page and shows its markup from the first img tag on. The buy button and
 * share icon pass the item to ItemClickUtil or a ShareDialog, using values read through
 * GetPidData.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsDetailData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.utils.GetPidData;
import com.xk.span.zutuan.utils.ItemClickUtil;
import com.xk.span.zutuan.utils.Logger;
import com.xk.span.zutuan.utils.OkhttpCallBack;
import com.xk.span.zutuan.utils.http.CheckNetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.yx.android.httpframework.HttpRequest;
import org.yx.android.httpframework.HttpResponseHandler;

@SuppressWarnings("deprecation")
public class TbSearchDetailActivity extends BaseActivity {
    private ImageView btn_back;
    private ImageView btn_share;
    private TextView tv_sell;
    private TextView tv_old_price;
    private TextView red_quan;
    private ImageView iv_goods;
    private TextView tv_title;
    private TextView tv_reason;
    private TextView tv_price;
    protected WebView webview;
    private GetPidData getPidData;
    private String url;
    protected TextView mTvQuan;
    protected RelativeLayout mLlQuan;
    private String mTwoTickUrl;
    private String mEncode;
    private Button btn;
    protected TextView mTvPriceIs;
    /**
     * Set by secondUrl before each request and read in that request's success callback to choose
     * the parsing branch, so the branch follows the most recent call.
     */
    private boolean isTM = true;
    /**
     * Product-page prefix for items whose user_type is 1; the item number is appended directly.
     */
    private static String BASE_TM_URL = "https://detail.m.tmall.com/item.htm?id=";
    /**
     * Product-page prefix for every other user_type; secondUrl appends the item number followed by
     * ".htm?".
     */
    private static String BASE_TAO_URL = "https://world.taobao.com/item/";

    /**
     * Left empty without calling super, so no instance state, view state included, is written to
     * the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goods_detail);
        // initView does all setup, the network request included, so loading starts as soon as the
        // layout is set.
        initView();
    }

    /**
     * Wraps the string in a byte stream and walks it with an XML pull parser until END_DOCUMENT,
     * reading each start tag's name and its name attribute. Parse and I/O errors are printed, and
     * the stream is closed in finally. Markup that is not well-formed XML ends the walk at the
     * first XmlPullParserException.
     */
    public void handleCode(String code) {

        InputStream is = new ByteArrayInputStream(code.getBytes());


        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        String nickname = parser.getAttributeValue(null, "name");
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fallback description loader. It does nothing for a null item. Otherwise it requests the
     * item's product page, finds a description URL in the text, requests that URL and loads the
     * markup from its first img tag into the WebView.
     */
    private void secondUrl(TbGoodsSearchData.ResultsBean item) {

        if (item != null) {
            String baseUrl;
            // user_type 1 picks the Tmall page and any other value the Taobao page; for num_iid
            // 123 the URL is BASE_TM_URL + "123" or BASE_TAO_URL + "123.htm?".
            if (item.getUser_type() == 1) {
                isTM = true;
                baseUrl = BASE_TM_URL + item.getNum_iid();
            } else {
                isTM = false;
                baseUrl = BASE_TAO_URL + item.getNum_iid() + ".htm?";
            }
            HttpRequest.getInstance().getReqeust(this, baseUrl, new HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (isTM) {
                        Logger.e("response", new String(responseBody));
                        String response = new String(responseBody);
                        // Only the first occurrence of the key is used; if it is absent, nothing
                        // is loaded.
                        int x = response.indexOf("httpsDescUrl");
                        Logger.e("x=====", "======" + x);
                        if (x >= 0) {
                            String subs = response.substring(x);
                            Logger.e("subs", subs);
                            // Offset 15 skips the 12 characters of "httpsDescUrl" and the three
                            // characters after it, so substring(15, y) reads up to the next double
                            // quote. That value has no scheme, which is why "https:" is prepended
                            // for the follow-up request.
                            int y = subs.indexOf("\"", 15);
                            Logger.e("y===", "y=====" + y);
                            Logger.e("urldata", subs.substring(15, y));
                            HttpRequest.getInstance().getReqeust(TbSearchDetailActivity.this, "https:" + subs.substring(15, y), new HttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = new String(responseBody);
                                    int x = response.indexOf("<img");
                                    if (x >= 0) {
                                        Logger.e("subs", response.substring(x));
                                        String data = response.substring(x);
                                        // Every img tag gets a full-width, auto-height style so
                                        // images scale to the WebView width; any text before the
                                        // first img tag is dropped.
                                        String dd = data.replaceAll("<img", "<img style='min-width:100%;height:auto;'");

                                        // Decoded as utf-8 on this branch; the Taobao branch below
                                        // uses GBK.
                                        webview.loadDataWithBaseURL(null, "<p>" + dd, "text/html", "utf-8", null);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    super.onFailure(statusCode, headers, responseBody, error);
                                }
                            });
                        }
                    } else {
                        Logger.e("response", new String(responseBody));
                        String response = new String(responseBody);
                        // Same scan as the Tmall branch, but for the 7-character key "descUrl";
                        // offset 10 skips the key and three more characters before reading up to
                        // the next double quote.
                        int x = response.indexOf("descUrl");
                        Logger.e("x=====", "======" + x);
                        if (x >= 0) {
                            String subs = response.substring(x);
                            Logger.e("subs", subs);
                            int y = subs.indexOf("\"", 10);
                            Logger.e("y===", "y=====" + y);
                            String url = subs.substring(10, y);
                            Logger.e("urldata", url);
                            HttpResponseHandler handler = new HttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = new String(responseBody);
                                    int x = response.indexOf("<img");
                                    if (x >= 0) {
                                        Logger.e("subs", response.substring(x));
                                        String data = response.substring(x);
                                        String dd = data.replaceAll("<img", "<img style='min-width:100%;height:auto;'");

                                        webview.loadDataWithBaseURL(null, "<p>" + dd, "text/html", "GBK", null);
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    super.onFailure(statusCode, headers, responseBody, error);
                                }
                            };
                            // The description response on this branch is decoded as GBK, matching
                            // the GBK encoding passed to loadDataWithBaseURL above.
                            handler.setCharset("GBK");
                            Logger.e("charset", handler.getCharset());
                            HttpRequest.getInstance().getReqeust(TbSearchDetailActivity.this, "https:" + url, handler);
                        }
                    }
                }

                // A failed product-page request leaves the description area as it was.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }

    }


    /**
     * Exposed to page script under the name local_obj; calling local_obj.showSource(html) sends
     * the markup to handleCode.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            handleCode(html);
        }
    }

    /**
     * Binds views and configures the WebView. Then, for a non-null item, it starts the description
     * request and fills the header and click handlers; with no item in the intent, only views and
     * settings are set up.
     */
    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        iv_goods = (ImageView) findViewById(R.id.iv_goods);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        red_quan = (TextView) findViewById(R.id.red_quan);
        tv_sell = (TextView) findViewById(R.id.tv_sell);
        mTvQuan = (TextView) findViewById(R.id.tv_quan);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        mTvPriceIs = (TextView) findViewById(R.id.tv_price_is);
        mLlQuan = (RelativeLayout) findViewById(R.id.ll_quan);
        btn = (Button) findViewById(R.id.btn);
        // The coupon block and the price label are hidden, and the badge text is set to 折扣
        // (discount).
        mLlQuan.setVisibility(View.GONE);
        mTvPriceIs.setVisibility(View.GONE);
        mTvQuan.setText("折扣");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true); //设置宽视窗
        webSettings.setLoadWithOverviewMode(true); //设置图片适屏幕尺寸加载
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setJavaScriptEnabled(true); // 设置是否允许加载JavaScript脚本
        // Fallback encoding for pages that declare none; each loadDataWithBaseURL call here passes
        // its own encoding.
        webSettings.setDefaultTextEncodingName("gb2312"); // 支持的编码

        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // The item arrives as a Serializable extra under "item"; if the extra is missing, it is
        // null and everything below is skipped.
        final TbGoodsSearchData.ResultsBean item = (TbGoodsSearchData.ResultsBean) getIntent().getSerializableExtra("item");

        // Local instance read by the buy button's click handler; it shadows the field of the same
        // name.
        final GetPidData getPidData = new GetPidData(this);
        if (item != null) {
            // The item number is embedded in the data parameter; for example, num_iid 123 gives
            // ...?&data={item_num_id:123}.
            String firstUrl = "https://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1/?&data={item_num_id:" + item.getNum_iid() + "}";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url(firstUrl)
                    .build();
            // Without a network, no request is made and a toast appears; the header fields and
            // buttons below are still set up.
            if (CheckNetworkUtil.isNetworkAvailable(this)) {
                okHttpClient.newCall(request).enqueue(new OkhttpCallBack() {
                    // Accumulates img tags across the loop; it belongs to this callback, so each
                    // request starts from an empty string.
                    String data = "";

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        // OkHttp runs this callback on a background thread, and the body can be
                        // read only once.
                        String body = response.body().string();
                        GoodsDetailData goodsDetailData = new Gson().fromJson(body, GoodsDetailData.class);
                        // A null parse result, missing data or a missing image list all count as
                        // no images and send control to secondUrl.
                        List<String> images = goodsDetailData == null || goodsDetailData.getData() == null ? null : goodsDetailData.getData().getImages();
                        if (images == null || images.size() == 0) {
                            secondUrl(item);
                        } else {
                            for (String url : images) {
                                // htmlEncode escapes characters such as & and quotes so the URL
                                // stays inside the quoted src attribute; two URLs give two
                                // adjacent img tags.
                                url = "\"" + TextUtils.htmlEncode(url) + "\"";
                                data += "<img style='min-width:100%;height:auto;' align=\"absmiddle\" src=" + url + ">";
                            }

                            // WebView calls must run on the UI thread, hence the post from this
                            // background callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                                }
                            });
                            Log.d("tag_pic11", data);
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // A failed request also falls back to the product-page path.
                        secondUrl(item);
                    }
                });
            } else {
                Toast.makeText(this,"网络不给力，请检查网络",Toast.LENGTH_SHORT).show();
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mIsAutoJump 0 sends the item through tbJump; any other value sends it
                    // through tbPlan.
                    if (getPidData.mIsAutoJump == 0) {
                        new ItemClickUtil(TbSearchDetailActivity.this).tbJump(TbSearchDetailActivity.this, item);
                    } else {
                        new ItemClickUtil(TbSearchDetailActivity.this).tbPlan(TbSearchDetailActivity.this, item);
                    }

                }
            });
            if (item != null) {
                Logger.e("item", item.toString());
                if (!TextUtils.isEmpty(item.getPict_url())) {
                    Glide.with(this).load(item.getPict_url()).into(iv_goods);
                }

                tv_title.setText(new String(item.getTitle().getBytes()));
                tv_reason.setText(new String(item.getItem_description().getBytes()));
                tv_old_price.setText(item.getCoupon_info() + "");
                tv_price.setText(item.getZk_final_price() + "");
                // Replaces the plain text set above: the description is put into the editor_note
                // format string and rendered as HTML after the 推荐理由 (reason) prefix.
                tv_reason.setText(Html.fromHtml("推荐理由：" + String.format(getString(R.string.editor_note), new String(item.getItem_description().getBytes()))));

                // Sales volume goes through the sell_red format string and Html.fromHtml, so
                // markup in that resource is rendered.
                tv_sell.setText(Html.fromHtml("销量：" + String.format(getString(R.string.sell_red), item.getVolume() + "")));

                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                btn_share.setOnClickListener(new View.OnClickListener() {
                    public String url;
                    public String mTz;

                    @Override
                    public void onClick(View view) {

                        // A fresh GetPidData is read on each tap, so the share uses the values
                        // current at that moment.
                        GetPidData getPidData = new GetPidData(TbSearchDetailActivity.this);
                        String mShareUrl = getPidData.mShareUrl;
                        String mKouling = getPidData.mKouling;
                        String mWechat = getPidData.mWechat;
                        String mAndroidPid = getPidData.mAndroidPid;
                        String mShareYu = getPidData.mShareyu;
                        String mOrCode = getPidData.mOrCode;
                        String mAndroidUrl = getPidData.mAndroidUrl;
                        String mIosUrl = getPidData.mIosUrl;
                        // Null kouling and wechat values become empty strings, so the query does
                        // not contain the text null for them.
                        if (mKouling == null) {
                            mKouling = "";
                        }
                        if (mWechat == null) {
                            mWechat = "";
                        }

                        String coupon = item.getCoupon_info();

                        try {
                            // The coupon click URL is percent-encoded so its own & and = cannot
                            // split the outer query; on failure, mTz keeps its previous value.
                            mTz = URLEncoder.encode(item.getCoupon_click_url(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Builds a query with single-letter keys a to p; c, d and j are always
                        // empty and l is always 1. Other values are concatenated as they are, so a
                        // null becomes the text null.
                        url = "a=" + item.getTitle() + "&b=" + item.getPict_url() + "&c=" + "" + "&d=" + "" + "&e=" + coupon + "&f=" + mKouling + "&g=" + mAndroidPid + "&h=" + mTz + "&i=" + mShareYu + "&j=" + "" + "&k=" + mWechat + "&l=" + 1 + "" + "&m=" + mOrCode + "&n=" + mAndroidUrl + "&o=" + mIosUrl + "&p=" + item.getZk_final_price();
                        // Base64 with NO_WRAP keeps line breaks out of the output; the result is
                        // then percent-encoded because Base64 output can contain +, / and =.
                        String encode = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);

                        try {
                            mEncode = URLEncoder.encode(encode, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A share URL ending in e gets the parameter appended with &; any other
                        // gets ?, giving mShareUrl + "?A=" + mEncode.
                        if (mShareUrl.endsWith("e")) {
                            new ShareDialog(TbSearchDetailActivity.this, "【折扣价:" + item.getZk_final_price() + "元】" + item.getTitle(), item.getItem_description(), item.getPict_url(), mShareUrl + "&A=" + mEncode);
                        } else {
                            new ShareDialog(TbSearchDetailActivity.this, "【折扣价:" + item.getZk_final_price() + "元】" + item.getTitle(), item.getItem_description(), item.getPict_url(), mShareUrl + "?A=" + mEncode);
                        }
                    }
                });

            }
        }
    }
}
