/*
 * Starts the app's screens under Robolectric, taps rows, banners, entry buttons and share buttons,
 * and checks the link the trade page opened or the share dialog shows against the backend's data.
 * Jump links are compared with the JUMP prefix, item id and PID joined, and share links are opened
 * up into their key=value payload.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.xk.span.zutuan.ui.activity.ThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

import backend.Backend;

public class BuyShareTest extends AppTest {
    /**
     * An expected jump link is JUMP + item id + PID, for example JUMP + "1015" + PID for item
     * 1015.
     */
    private static final String JUMP = "https://uland.taobao.com/coupon/edetail?itemId=";
    private static final String PID = "&pid=mm_120000_340000_560000";

    /** The row at the position, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(Activity activity, int listId, int position) {
        // The holder is made and bound straight from the adapter, so any position can be tapped
        // whether or not the list has laid it out.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String linkAfter(View tapped) throws Exception {
        tapped.performClick();
        // Waiting only peeks; openedLink then pops intents until it reaches the ACTION_VIEW one
        // the trade page started.
        waitFor("a link", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openedLink();
    }

    /** Taps the row's share button and reads the share link from the dialog. */
    private static String sharedLink(View row) throws Exception {
        // Keeping the previous dialog makes the wait need a new one, so a dialog left open from an
        // earlier share does not pass at once.
        final Object before = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.image_share).performClick();
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_link)).getText().toString();
    }

    /** The payload of the row's share link. */
    private static String sharedPayload(View row) throws Exception {
        String link = sharedLink(row);
        assertTrue(link, link.startsWith("https://app.shop.example/share.html?type=single&A="));
        // The part after "A=" is URL-decoded, then Base64-decoded without line wraps, giving a
        // UTF-8 a=...&b=... query string.
        return new String(Base64.decode(URLDecoder.decode(link.substring(link.indexOf("A=") + 2), "UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    @Test
    public void homeRowsOpenTheJumpOrPlanLinkByPriceGapAndBannersByKind() throws Exception {
        MainActivity activity = launch();
        // item 1015 shows 8 yuan over EHYPrice, item 1016 25 yuan
        assertEquals(JUMP + "1015" + PID, linkAfter(row(activity, R.id.update_recy, 1)));
        assertEquals("https://uland.taobao.com/plan/edetail?itemId=1016" + PID, linkAfter(row(activity, R.id.update_recy, 2)));

        XBanner banner = (XBanner) activity.findViewById(R.id.banner_header);
        // The first banner has no outId and auto-jump is off, so it opens item 1003's plain link.
        assertEquals(JUMP + "1003" + PID, linkAfter(banner.getChildAt(0)));
        banner.getChildAt(1).performClick();
        // A banner with an outId starts ThemeActivity with no link request; next builds that
        // activity so its mOutId can be read.
        assertEquals(1, next(activity, ThemeActivity.class).mOutId);
        activity.findViewById(R.id.enter1).performClick();
        assertEquals(2, next(activity, ThemeActivity.class).mOutId);
        assertEquals(JUMP + "1005" + PID, linkAfter(activity.findViewById(R.id.enter2)));
    }

    @Test
    public void withAutoJumpSetBannersTakeTheBannerPlanLink() throws Exception {
        // The config is changed before launch so the app reads isAutoJump 1 as it starts.
        Backend.data().getAsJsonObject("config").addProperty("isAutoJump", 1);
        MainActivity activity = launch();
        XBanner banner = (XBanner) activity.findViewById(R.id.banner_header);
        // With auto-jump on, the first banner asks for the banner plan by banner id 1 instead of
        // its item's link.
        assertEquals("https://uland.taobao.com/plan/banner?bannerId=1" + PID, linkAfter(banner.getChildAt(0)));
    }

    @Test
    public void rowTapsOnChannelStarShopAndThemeListsOpenTheItemsLink() throws Exception {
        launch();
        // The channel screen is started with filter 1 and waits for all six of its rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdLiveActivity.class).putExtra("filter", 1);
        final PdLiveActivity channel = Robolectric.buildActivity(PdLiveActivity.class, intent).setup().get();
        waitFor("the channel list", () -> count(channel, R.id.recy_Inner) == 6);
        assertEquals(JUMP + "1001" + PID, linkAfter(row(channel, R.id.recy_Inner, 0)));

        final StarShopActivity star = Robolectric.buildActivity(StarShopActivity.class).setup().get();
        waitFor("the star list", () -> count(star, R.id.recy_star) == 6);
        // Row 1 of the star shop list is item 1002, which expects the plan link.
        assertEquals("https://uland.taobao.com/plan/edetail?itemId=1002" + PID, linkAfter(row(star, R.id.recy_star, 1)));

        intent = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class).putExtra("outId", 1);
        final ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        // The theme for outId 1 waits for its seven rows; row 1 is item 1031.
        waitFor("the theme list", () -> count(theme, R.id.recy_theme) == 7);
        assertEquals(JUMP + "1031" + PID, linkAfter(row(theme, R.id.recy_theme, 1)));
    }

    @Test
    public void shareButtonsOfEachListShowTheRowsLink() throws Exception {
        final MainActivity activity = launch();
        // Home row 4 holds the backend's first item, 1001.
        String home = sharedPayload(row(activity, R.id.update_recy, 4));
        assertTrue(home, home.startsWith("a=纯棉短袖T恤&b=https://img.alicdn.com/imgextra/i1/1001.jpg&c=9.0&d=8.0&e=19.0元减1&"));
        // Field h carries the URL-encoded jump link, ending with "&" so the match cannot hit a
        // longer link.
        assertTrue(home, home.contains("&h=" + java.net.URLEncoder.encode(JUMP + "1001" + PID, "UTF-8") + "&"));

        activity.findViewById(R.id.tab_inner).performClick();
        waitFor("the category list", () -> count(activity, R.id.recy_Inner) == 6);
        // Field j carries the item id, here item 1005 on row 1 of the category tab.
        assertTrue(sharedPayload(row(activity, R.id.recy_Inner, 1)).contains("&j=1005&"));

        final StarShopActivity star = Robolectric.buildActivity(StarShopActivity.class).setup().get();
        waitFor("the star list", () -> count(star, R.id.recy_star) == 6);
        assertTrue(sharedPayload(row(star, R.id.recy_star, 0)).contains("&j=1001&"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "耳机");
        final SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        waitFor("the results", () -> count(search, R.id.searchApp_recy) == 2);
        String found = sharedPayload(row(search, R.id.searchApp_recy, 0));
        assertTrue(found, found.startsWith("a=无线蓝牙耳机&") && found.contains("&j=1003&"));

        // The "tag" extra "api" selects the Taobao result list, searchTb_recy, instead of the
        // app's own results.
        intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "耳机").putExtra("tag", "api");
        final SearchResultActivity taobao = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        waitFor("the Taobao results", () -> count(taobao, R.id.searchTb_recy) == 1);
        String tb = sharedPayload(row(taobao, R.id.searchTb_recy, 0));
        // For a Taobao result, field h holds this coupon URL rather than a JUMP link.
        assertTrue(tb, tb.contains("&h=" + java.net.URLEncoder.encode("https://uland.taobao.com/coupon/edetail?e=tb560000015838", "UTF-8")));
    }

    @Test
    public void aShareUrlNotEndingInEStartsTheQueryAndTheTitleKeepsTheCouponsCents() throws Exception {
        // The test expects a share URL not ending in "e" to have "?A=" appended, as the assertion
        // below checks.
        Backend.data().getAsJsonObject("config").addProperty("shareUrl", "https://app.shop.example/s");
        // The first item, shown on home row 4, gets a coupon of 150 so the expected after-coupon
        // price, 7.5, has a fractional part that would be lost if the coupon's cents were dropped.
        Backend.data().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("quanAmount", 150);
        MainActivity activity = launch();
        String link = sharedLink(row(activity, R.id.update_recy, 4));
        assertTrue(link, link.startsWith("https://app.shop.example/s?A="));
        assertEquals("【券后价:7.5元】纯棉短袖T恤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
