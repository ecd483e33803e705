/*
 * Checks how product rows and link choices follow the item's prices, coupon, creation time and
 * brand flag, plus the toasts of the HTTP helper. Each row test binds one ItemModel into both
 * UpdateRecyAdapter and InnerRecyAdapter, so every display rule is asserted on both list styles.
 * Model prices are in cents, and each expected text is derived from those numbers. Link rules are
 * checked by which API path a click leads to, after editing Backend.data() before the activity
 * starts.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xk.span.zutuan.adapter.InnerRecyAdapter;
import com.xk.span.zutuan.adapter.UpdateRecyAdapter;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.TbSearchDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import backend.Backend;

import org.apache.http.Header;
import org.yx.android.httpframework.HttpRequest;
import org.yx.android.httpframework.HttpResponseHandler;

public class RulesTest extends AppTest {
    /**
     * The current time in the same pattern as createTime, so an item with this value counts as
     * created today. It is computed once, when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());

    /**
     * Builds an item with a fixed id, title and picture; only price, coupon, creation time and
     * brand flag vary between tests.
     */
    private static ShopInfor.ItemModel item(long showPrice, long quanAmount, long quanStarFee, long ehyPrice, String createTime, int isPinPai) {
        return ShopInfor.ItemModel.newBuilder().setItemId(7).setShowTitle("t").setPic("https://img.alicdn.com/p.jpg")
                .setShowPrice(showPrice).setQuanAmount(quanAmount).setQuanStarFee(quanStarFee).setEHYPrice(ehyPrice)
                .setCreateTime(createTime).setIsPinPai(isPinPai).build();
    }

    /** A row of each item adapter, bound to the item. */
    @SuppressWarnings("unchecked")
    private static View[] rows(ShopInfor.ItemModel item) {
        // A plain started Activity gives the adapters a real context, and the FrameLayout serves
        // as a parent for inflating.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup parent = new FrameLayout(activity);
        UpdateRecyAdapter update = new UpdateRecyAdapter();
        update.setContext(activity);
        update.addDatas(Collections.singletonList(item));
        InnerRecyAdapter inner = new InnerRecyAdapter();
        inner.setContext(activity);
        inner.setDataBeen(Collections.singletonList(item));
        View[] rows = new View[2];
        RecyclerView.Adapter[] adapters = {update, inner};
        for (int i = 0; i < 2; i++) {
            // Each adapter creates and binds the holder for position 0 directly, with no
            // RecyclerView involved.
            RecyclerView.ViewHolder holder = adapters[i].createViewHolder(parent, adapters[i].getItemViewType(0));
            adapters[i].bindViewHolder(holder, 0);
            rows[i] = holder.itemView;
        }
        return rows;
    }

    @Test
    public void eachPriceShowsWholeYuanOnlyWhenItHasNoCents() {
        // A showPrice of 2005 shows "￥20.05". The after-coupon price, 2005 − 550 = 1455, shows as
        // "14.55".
        for (View row : rows(item(2005, 550, 0, 3000, "2000/01/01 10:00:00", 0))) {
            assertEquals("￥20.05", text(row, R.id.text_skuprice));
            assertEquals("14.55", text(row, R.id.text_price));
        }
        // With showPrice 2000 the cents are dropped, giving "￥20". The after-coupon price, 2000 −
        // 550 = 1450, shows as "14.5" with the trailing zero removed.
        for (View row : rows(item(2000, 550, 0, 3000, "2000/01/01 10:00:00", 0))) {
            assertEquals("￥20", text(row, R.id.text_skuprice));
            assertEquals("14.5", text(row, R.id.text_price));
        }
    }

    @Test
    public void aCouponAboveEhyPriceShowsAsAThreshold() {
        // quanStarFee 4000 is above EHYPrice 3000, so the price slot shows a threshold of 4000/100
        // = 40 and an amount of 500/100 = 5, and the price icon is hidden.
        for (View row : rows(item(5000, 500, 4000, 3000, "2000/01/01 10:00:00", 0))) {
            assertEquals("满40减5", text(row, R.id.text_price));
            assertEquals(View.GONE, row.findViewById(R.id.text_price_icon).getVisibility());
        }
    }

    @Test
    public void todayAndBrandBadgesFollowCreateTimeAndIsPinPai() {
        // An item created today with isPinPai 1 gets two badges; an old item with isPinPai 0 gets
        // none.
        for (View row : rows(item(5000, 500, 0, 3000, TODAY, 1))) {
            assertEquals(2, ((ViewGroup) row.findViewById(R.id.linear_addImage)).getChildCount());
        }
        for (View row : rows(item(5000, 500, 0, 3000, "2000/01/01 10:00:00", 0))) {
            assertEquals(0, ((ViewGroup) row.findViewById(R.id.linear_addImage)).getChildCount());
        }
    }

    @Test
    public void onlyAPriceGapAboveTenYuanTakesThePlanLink() throws Exception {
        JsonObject first = Backend.data().getAsJsonArray("items").get(0).getAsJsonObject();
        JsonObject second = Backend.data().getAsJsonArray("items").get(1).getAsJsonObject();
        // The first item's gap is exactly 1000 cents (ten yuan) and the second's is 1001, so one
        // tap goes to /api/jumpurl and the other to /api/jumpplan.
        first.addProperty("EHYPrice", first.get("showPrice").getAsLong() - 1000);
        second.addProperty("EHYPrice", second.get("showPrice").getAsLong() - 1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdLiveActivity.class);
        final PdLiveActivity channel = Robolectric.buildActivity(PdLiveActivity.class, intent).setup().get();
        waitFor("the list", () -> count(channel, R.id.recy_Inner) == 6);
        RecyclerView list = (RecyclerView) channel.findViewById(R.id.recy_Inner);
        for (int i = 0; i < 2; i++) {
            // Holders are created and bound by hand for positions 0 and 1, so both clicks happen
            // whatever is on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            holder.itemView.performClick();
        }
        waitFor("both links", () -> requests("/api/jumpurl").size() == 1 && requests("/api/jumpplan").size() == 1);
    }

    @Test
    public void theAutoJumpFlagChoosesTheTaobaoPlanLink() throws Exception {
        // launch() runs after the config change, so the changed flag is in place when the app
        // starts.
        Backend.data().getAsJsonObject("config").addProperty("isAutoJump", 1);
        launch();
        TbGoodsSearchData.ResultsBean item = new Gson().fromJson(Backend.data().getAsJsonArray("taobao").get(0), TbGoodsSearchData.ResultsBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbSearchDetailActivity.class).putExtra("item", item);
        TbSearchDetailActivity detail = Robolectric.buildActivity(TbSearchDetailActivity.class, intent).setup().get();
        // With isAutoJump set, the buy button asks /api/tbsearchplan.
        detail.findViewById(R.id.btn).performClick();
        waitFor("the plan link", () -> requests("/api/tbsearchplan").size() == 1);
    }

    @Test
    public void httpHelperFailuresTellTheUserWhichKindWithTheHelpersStrings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A success would mean a page was found, so onSuccess fails the test; only the failure
        // paths are expected to run.
        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                throw new AssertionError("no page there");
            }
        };
        // A missing page on a reachable host gives the server-error toast, and an unknown host
        // gives the network toast.
        HttpRequest.getInstance().getReqeust(activity, "https://detail.m.tmall.com/nothing.htm", handler);
        waitFor("the answer toast", () -> "服务器返回异常".equals(toast()));
        HttpRequest.getInstance().getReqeust(activity, "https://nowhere.example/", handler);
        waitFor("the host toast", () -> "网络不给力，请检查网络".equals(toast()));
    }
}
