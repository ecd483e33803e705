/*
 * Exercises the paged product lists (channel, category, star shop and theme pages) and the
 * DealCode response handler against the test backend. Each test opens an activity with the extras
 * it reads and waits for rows to render. It then reads the recorded request bodies for each API
 * path to check filter, sort order, midType, outId and page. Sort taps restart at page 1 and
 * load-more appends a page, which is why the row counts change the way they do after each step.
 * Failure cases stop the backend, mark paths as failing or drop the network, then check the toast
 * and that the refresh footer has stopped loading.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.xk.span.zutuan.ui.activity.ThemeActivity;
import com.xk.span.zutuan.utils.http.DealCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ListsTest extends AppTest {
    /**
     * Builds and fully starts a PdLiveActivity whose launch Intent carries the given extras, as a
     * calling screen would pass them.
     */
    private static PdLiveActivity channel(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdLiveActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PdLiveActivity.class, intent).setup().get();
    }

    @Test
    public void channelListSendsItsFilterSortAndPages() throws Exception {
        final PdLiveActivity activity = channel(new Intent().putExtra("title", "天猫商品").putExtra("filter", 3).putExtra("paixu", "价格从低到高"));
        // The "title" extra becomes the page title.
        assertEquals("天猫商品", text(activity.getWindow().getDecorView(), R.id.text_pdTitle));
        waitFor("the channel list", () -> count(activity, R.id.recy_Inner) == 6);
        // The sort text "价格从低到高" is sent as order 2, and filter 3 passes straight through from the
        // extra.
        ShopInfor.ShopInfoParams first = (ShopInfor.ShopInfoParams) requests("/api/item").get(0);
        assertEquals(3, first.getFilter());
        assertEquals(2, first.getOrder());

        // The sales tab re-requests the list with order 1. The list stays at 6 rows because it is
        // replaced, not appended.
        activity.findViewById(R.id.xiaoliang).performClick();
        waitFor("the sales order", () -> requests("/api/item").size() == 2 && count(activity, R.id.recy_Inner) == 6);
        assertEquals(1, ((ShopInfor.ShopInfoParams) requests("/api/item").get(1)).getOrder());

        activity.findViewById(R.id.zonghe).performClick();
        // The general sort opens a PopupWindow. Robolectric keeps the latest one on the
        // application's shadow, which is how the test reaches its descending option.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.text_descending).performClick();
        waitFor("the falling price order", () -> requests("/api/item").size() == 3);
        // Descending price is order 3, and the sort tab's label changes to match the chosen
        // option.
        assertEquals(3, ((ShopInfor.ShopInfoParams) requests("/api/item").get(2)).getOrder());
        assertEquals("价格从高到低", text(activity.getWindow().getDecorView(), R.id.zonghe));

        // The test waits for page 1 of the new order before loading more, so the appended page 2
        // gives exactly 12 rows.
        waitFor("page 1", () -> count(activity, R.id.recy_Inner) == 6);
        ((BGARefreshLayout) activity.findViewById(R.id.BGA_refreshLayout)).beginLoadingMore();
        waitFor("page 2", () -> count(activity, R.id.recy_Inner) == 12);
        assertEquals(2, ((ShopInfor.ShopInfoParams) requests("/api/item").get(3)).getPage());
    }

    /** Stops the backend and checks that a load-more says so and ends its footer. */
    private static void loadingMoreEndsWithoutTheBackend(android.app.Activity activity) throws Exception {
        // Backend.stop() is static and nothing here restarts it, so this helper runs last in each
        // test that calls it.
        Backend.stop();
        BGARefreshLayout refresh = (BGARefreshLayout) activity.findViewById(R.id.BGA_refreshLayout);
        refresh.beginLoadingMore();
        // The failure toast must appear before the footer is checked; the 400 ms afterwards gives
        // the layout time to end load-more.
        waitFor("the failure toast", () -> "请求超时或失败".equals(toast()));
        run(400);
        assertFalse(refresh.isLoadingMore());
    }

    @Test
    public void channelListEndsLoadingMoreWhenTheNetworkFails() throws Exception {
        // Only filter 1 is passed; the page gets no title extra.
        final PdLiveActivity activity = channel(new Intent().putExtra("filter", 1));
        waitFor("the channel list", () -> count(activity, R.id.recy_Inner) == 6);
        loadingMoreEndsWithoutTheBackend(activity);
    }

    @Test
    public void channelListForAnOutIdAsksForThatList() throws Exception {
        // An outId makes the channel page ask /api/itemmid instead of /api/item, sending midType 5
        // and that outId.
        final PdLiveActivity activity = channel(new Intent().putExtra("title", "专场").putExtra("outId", 2));
        waitFor("the outId list", () -> count(activity, R.id.recy_Inner) == 4);
        StarShop.StarShopParams params = (StarShop.StarShopParams) requests("/api/itemmid").get(0);
        assertEquals(5, params.getMidType());
        assertEquals(2, params.getOutId());
    }

    @Test
    public void categoryListShowsItsCategoryAndSaysWhenOffline() throws Exception {
        final MainActivity activity = launch();
        activity.findViewById(R.id.tab_inner).performClick();
        waitFor("the category list", () -> count(activity, R.id.recy_Inner) == 6);
        // The first /api/item request belongs to the home feed opened by launch(), so the category
        // request is at index 1, carrying cat 1 and pd 0.
        ShopInfor.ShopInfoParams params = (ShopInfor.ShopInfoParams) requests("/api/item").get(1);
        assertEquals(1, params.getCat());
        assertEquals(0, params.getPd());
        ((BGARefreshLayout) activity.findViewById(R.id.BGA_refreshLayout)).beginLoadingMore();
        waitFor("page 2", () -> count(activity, R.id.recy_Inner) == 12);
        activity.findViewById(R.id.zonghe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_descending).performClick();
        // After page 2, the descending sort makes the fourth /api/item request and returns to page
        // 1, leaving 6 rows.
        waitFor("the falling price order", () -> requests("/api/item").size() == 4 && count(activity, R.id.recy_Inner) == 6);
        assertEquals(1, ((ShopInfor.ShopInfoParams) requests("/api/item").get(3)).getPage());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a sort tap shows the offline toast instead of loading, and the
        // layout is left not loading more.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.xiaoliang).performClick();
        waitFor("the offline toast", () -> "网络异常，请检查网络".equals(toast()));
        BGARefreshLayout refresh = (BGARefreshLayout) activity.findViewById(R.id.BGA_refreshLayout);
        assertEquals(false, refresh.isLoadingMore());
    }

    @Test
    public void starShopFallsBackToMidType2SortsAndRunsOutOfPages() throws Exception {
        final StarShopActivity activity = Robolectric.buildActivity(StarShopActivity.class).setup().get();
        // The star shop first asks for midType 1, then falls back to midType 2, which makes two
        // requests.
        waitFor("the star list", () -> count(activity, R.id.recy_star) == 6);
        List<StarShop.StarShopParams> mid = requests("/api/itemmid");
        assertEquals(1, mid.get(0).getMidType());
        assertEquals(2, mid.get(1).getMidType());

        activity.findViewById(R.id.xiaoliang).performClick();
        // The sales tab repeats both requests, so the fourth one carries order 1.
        waitFor("the sales order", () -> requests("/api/itemmid").size() == 4 && count(activity, R.id.recy_star) == 6);
        assertEquals(1, ((StarShop.StarShopParams) requests("/api/itemmid").get(3)).getOrder());

        // Two more pages bring the list to 12 and then 14 rows. The third load-more finds nothing
        // and shows the end-of-list toast.
        for (int expected : new int[]{12, 14}) {
            activity.onBGARefreshLayoutBeginLoadingMore(null);
            waitFor("a further page", () -> count(activity, R.id.recy_star) == expected);
        }
        activity.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("the end of the list", () -> "无更多数据了...".equals(toast()));
    }

    @Test
    public void starShopGoesOnFromMidType1ToTheFirstPageOfMidType2() throws Exception {
        // Marking the first three backend items as midType 1 gives that list three rows before the
        // star shop moves on.
        for (int i = 0; i < 3; i++) {
            Backend.data().getAsJsonArray("items").get(i).getAsJsonObject().addProperty("midType", 1);
        }
        final StarShopActivity activity = Robolectric.buildActivity(StarShopActivity.class).setup().get();
        waitFor("the midType 1 list", () -> count(activity, R.id.recy_star) == 3);
        activity.onBGARefreshLayoutBeginLoadingMore(null);
        // Load-more on the exhausted midType 1 list asks for page 1 of midType 2, appending 6 rows
        // to the 3 already shown, for 9 in all.
        waitFor("the midType 2 list", () -> requests("/api/itemmid").size() == 3 && count(activity, R.id.recy_star) == 9);
        StarShop.StarShopParams params = (StarShop.StarShopParams) requests("/api/itemmid").get(2);
        assertEquals(2, params.getMidType());
        assertEquals(1, params.getPage());
    }

    @Test
    public void themePageEndsItsSpinnersWhenTheServerFailsOrIsGone() throws Exception {
        // Both of the theme page's requests fail. It sends one to each path, so the wait below
        // expects two in all.
        failing("/api/theme", "/api/itemmid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("outId", 1);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        waitFor("the failed answers", () -> requests("/api/theme").size() + requests("/api/itemmid").size() == 2);
        run(300);
        // The failure toast shows the HTTP status, 500 here.
        assertEquals("数据加载失败(500)", toast());
        // The same page then loses its backend entirely and is asked to load more.
        loadingMoreEndsWithoutTheBackend(activity);
    }

    @Test
    public void themePageShowsItsTitleAndPagesAndIsServedFromCacheOnA304() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("outId", 1);
        final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        // The theme's title and its first page arrive separately, so the wait checks for both: 7
        // rows and a non-empty title.
        waitFor("the theme", () -> count(activity, R.id.recy_theme) == 7 && text(activity.getWindow().getDecorView(), R.id.text_themeTitle).length() > 0);
        assertEquals("夏日清凉专场", text(activity.getWindow().getDecorView(), R.id.text_themeTitle));
        activity.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("page 2", () -> count(activity, R.id.recy_theme) == 13);
        // Backend.notModified counts 304 answers; there are none so far because every answer was
        // fresh.
        assertEquals(0, Backend.notModified);

        // A second page with the same Intent gets two 304 answers and must still show the same
        // rows and title from its cache.
        final ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        waitFor("the cached theme", () -> count(again, R.id.recy_theme) == 7 && text(again.getWindow().getDecorView(), R.id.text_themeTitle).length() > 0);
        assertEquals(2, Backend.notModified);
        assertEquals("夏日清凉专场", text(again.getWindow().getDecorView(), R.id.text_themeTitle));
    }

    /**
     * Builds an OkHttp Response with the given code and body for a fixed URL. The ETag header is
     * added only when etag is not null.
     */
    private static Response response(int code, String etag, byte[] body) {
        Response.Builder b = new Response.Builder().request(new Request.Builder().url("http://api.shop.example/api/item").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m").body(ResponseBody.create(MediaType.parse("application/x-protobuf"), body));
        return etag == null ? b.build() : b.header("ETag", etag).build();
    }

    @Test
    public void dealCodeStoresA200GivesItBackOnA304AndEndsTheIndicatorsOtherwise() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BGARefreshLayout refresh = new BGARefreshLayout(activity, null);
        byte[] key = {1, 2, 3};
        // All four calls use one key. A 304 with nothing stored yields null. A 200 with an ETag
        // returns its body. A later 304 returns that stored body {9}. A 500 yields null.
        assertNull(DealCode.DealCode(activity, activity, refresh, response(304, null, new byte[0]), key));
        assertArrayEquals(new byte[]{9}, DealCode.DealCode(activity, activity, refresh, response(200, "\"e1\"", new byte[]{9}), key));
        assertArrayEquals(new byte[]{9}, DealCode.DealCode(activity, activity, refresh, response(304, null, new byte[0]), key));
        assertNull(DealCode.DealCode(activity, activity, refresh, response(500, null, new byte[0]), key));
        // The 500's toast is posted, so the looper runs before the toast is read.
        run(100);
        assertEquals("数据加载失败(500)", toast());
    }
}
