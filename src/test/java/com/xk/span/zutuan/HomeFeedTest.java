/*
 * Drives the home screen through MainActivity against the test backend and checks what the home
 * feed asks for and shows. Each test starts from launch() or builds MainActivity itself. It then
 * triggers refreshes, clicks or a broadcast and reads back three things: the rendered views, the
 * request bodies recorded for each API path via requests(), and the next started Intent.
 * Asynchronous answers are awaited with waitFor() or run(), so any assertion that follows a
 * network call holds only after those waits.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.stx.xhb.xbanner.XBanner;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.xk.span.zutuan.ui.fragment.UpdateFragment;
import com.xk.span.zutuan.utils.DensityUtil;
import com.xk.span.zutuan.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeFeedTest extends AppTest {
    @Test
    public void homeFeedPagesRefreshesAndSwitchesLayout() throws Exception {
        final MainActivity activity = launch();
        XBanner banner = (XBanner) activity.findViewById(R.id.banner_header);
        // Once the first screen has loaded, the header banner is expected to hold three child
        // views.
        assertEquals(3, banner.getChildCount());
        // The expected height is 103 dp, converted with the same DensityUtil call, so the check
        // holds at any screen density.
        assertEquals(DensityUtil.dip2px(activity, 103), activity.findViewById(R.id.enter1).getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.starGoods).getVisibility());
        // The star strip under the header renders six rows.
        assertEquals(6, count(activity, R.id.recy_star));

        final UpdateFragment home = (UpdateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The fragment's BGARefreshLayout callbacks are called directly with a null layout, so the
        // fragment must not depend on that argument.
        home.onBGARefreshLayoutBeginLoadingMore(null);
        // Load-more appends to the list: the feed grows to 16 rows, and the newest /api/item
        // request carries page 2.
        waitFor("page 2", () -> count(activity, R.id.update_recy) == 16);
        List<ShopInfor.ShopInfoParams> pages = requests("/api/item");
        assertEquals(2, pages.get(pages.size() - 1).getPage());

        home.onBGARefreshLayoutBeginRefreshing(null);
        // By now there are three /api/item requests: the first load, page 2 and this refresh. The
        // row count falling back to 10 shows that the refresh replaces the list rather than
        // appending to it.
        waitFor("page 1 again", () -> requests("/api/item").size() == 3 && count(activity, R.id.update_recy) == 10);

        final View linear = activity.findViewById(R.id.image_linear);
        // Tapping the grid icon gives a one-column grid and shows the linear icon. Tapping the
        // linear icon turns the same GridLayoutManager back to two columns.
        activity.findViewById(R.id.image_grid).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.update_recy);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, linear.getVisibility());
        linear.performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void starStripFallsBackToMidType2AndStickItemsToType3() throws Exception {
        launch();
        List<StarShop.StarShopParams> mid = requests("/api/itemmid");
        // The star strip's recorded requests run midType 1, 2, 4 and 3, in that order.
        assertEquals(1, mid.get(0).getMidType());
        assertEquals(2, mid.get(1).getMidType());
        assertEquals(4, mid.get(2).getMidType());
        assertEquals(3, mid.get(3).getMidType());
    }

    @Test
    public void aFailingStarStripStillLeadsToTheListAndAFailingListClosesTheDialog() throws Exception {
        // Both the star strip and the list answer with failures, yet the list request must still
        // go out after the strip fails.
        failing("/api/itemmid", "/api/item");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the list's request", () -> requests("/api/item").size() == 1);
        // The extra 300 ms lets the failure callback run on the main looper before the progress
        // dialog is checked.
        run(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personalBannersReplaceTheGeneralOnes() throws Exception {
        // A stored openid in the "loginTb" preferences switches the home screen to personal
        // banners: two banner children appear, and no /api/banner request is made.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "loginTb").putString("openid", "tb-openid-1");
        MainActivity activity = launch();
        waitFor("the banner", () -> ((XBanner) activity.findViewById(R.id.banner_header)).getChildCount() == 2);
        assertTrue(requests("/api/banner").isEmpty());
    }

    @Test
    public void moreChannelsAndFilterBroadcastOpenTheirLists() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.text_more).performClick();
        // The "more" link must start StarShopActivity, which next() checks.
        next(activity, StarShopActivity.class);

        activity.findViewById(R.id.pd_linear2).performClick();
        // The second channel entry starts PdLiveActivity with its title and filter 1.
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdLiveActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("9.9包邮", channel.getStringExtra("title"));
        assertEquals(1, channel.getIntExtra("filter", -1));

        // A "com.xk.filter" broadcast opens a filtered PdLiveActivity. The category "天猫商品" maps to
        // filter 3, while fl_index and paixu pass through unchanged.
        activity.sendBroadcast(new Intent("com.xk.filter").putExtra("leixing", "天猫商品").putExtra("fl_index", 2).putExtra("paixu", "销量从多到少"));
        // Broadcast delivery is asynchronous, so the looper runs for 100 ms before the started
        // Intent is read.
        run(100);
        Intent filtered = shadowOf(activity).getNextStartedActivity();
        assertEquals("天猫商品", filtered.getStringExtra("title"));
        assertEquals(3, filtered.getIntExtra("filter", -1));
        assertEquals(2, filtered.getIntExtra("fl_index", -1));
        assertEquals("销量从多到少", filtered.getStringExtra("paixu"));
    }
}
