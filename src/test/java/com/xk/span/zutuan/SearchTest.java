/*
 * Covers the search flow: the search page with its hot keywords and stored history, the results
 * page with its app and Taobao tabs, the pid dialog, and the Taobao detail page. Tests either open
 * pages directly with the extras those pages read (pidData, key, tag, item) or reach them through
 * clicks and the next started Intent. Result lists are checked through the recorded /api/search
 * and /api/tbsearch bodies and the rendered row counts. The detail page is checked through the
 * HTML its WebView was given. Some tests first edit Backend.data() or save CONFIG with GetPidData,
 * so the pages find the items and pid they need.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;
import com.xk.span.zutuan.ui.activity.TbSearchDetailActivity;
import com.xk.span.zutuan.ui.fragment.SearchAppFragment;
import com.xk.span.zutuan.ui.fragment.SearchTbFragment;
import com.xk.span.zutuan.utils.GetPidData;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class SearchTest extends AppTest {
    /**
     * Two hot keywords and the pid "mm_1_2_3", which the search page, the pid dialog and the
     * Taobao request are expected to show or send.
     */
    private static final Pid.PidData CONFIG = Pid.PidData.newBuilder().addHotKey("T恤").addHotKey("耳机").setAndroidPid("mm_1_2_3").build();

    /**
     * The search page opened directly with CONFIG as its pidData extra.
     */
    private static SearchActivity searchPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pidData", CONFIG);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Opens the results page for a term. tag selects the tab ("app" or "api") and may be null.
     */
    private static SearchResultActivity results(String key, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", key).putExtra("tag", tag);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /**
     * Types the term, taps the given button and returns the Intent that tap started, or null when
     * nothing was started.
     */
    private static Intent search(SearchActivity page, String term, int button) {
        ((EditText) page.findViewById(R.id.edit_search)).setText(term);
        page.findViewById(button).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Returns the text of the i-th tag in the given TagFlowLayout.
     */
    private static String tag(SearchActivity page, int flow, int i) {
        return ((TextView) ((TagFlowLayout) page.findViewById(flow)).getChildAt(i)).getText().toString();
    }

    @Test
    public void searchPageFromTheLauncherShowsHotKeywordsAndOpensResults() throws Exception {
        MainActivity launcher = launch();
        launcher.findViewById(R.id.tab_search).performClick();
        SearchActivity page = next(launcher, SearchActivity.class);
        // Reached from the launcher, the page shows six hot-keyword tags.
        assertEquals(6, ((TagFlowLayout) page.findViewById(R.id.flowlayout)).getChildCount());
        Intent intent = search(page, "耳机", R.id.text_search);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("耳机", intent.getStringExtra("key"));
        // The in-app search button sends tag "app", and the searched term becomes the first
        // history entry.
        assertEquals("app", intent.getStringExtra("tag"));
        assertEquals("耳机", tag(page, R.id.flow_search, 0));
    }

    @Test
    public void historyKeepsEightNewestFirstWithoutRepeatsAcrossRestartsUntilCleared() throws Exception {
        SearchActivity page = searchPage();
        // Nine distinct terms and then a repeat of t9 leave 8 history entries, newest first. t1 is
        // dropped, t9 moves to the front without being duplicated, and t2 ends up at index 7.
        for (int i = 1; i <= 9; i++) {
            search(page, "t" + i, R.id.text_search);
        }
        search(page, "t9", R.id.text_search);
        TagFlowLayout history = (TagFlowLayout) page.findViewById(R.id.flow_search);
        assertEquals(8, history.getChildCount());
        assertEquals("t9", tag(page, R.id.flow_search, 0));
        assertEquals("t2", tag(page, R.id.flow_search, 7));

        // A new page reads the same 8 entries back, so history outlives the activity. Clearing
        // empties it and hides the record header, and a further new page also starts empty.
        SearchActivity again = searchPage();
        assertEquals(8, ((TagFlowLayout) again.findViewById(R.id.flow_search)).getChildCount());
        again.findViewById(R.id.clearSearch).performClick();
        assertEquals(0, ((TagFlowLayout) again.findViewById(R.id.flow_search)).getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.record).getVisibility());
        assertEquals(0, ((TagFlowLayout) searchPage().findViewById(R.id.flow_search)).getChildCount());
    }

    @Test
    public void emptyFieldEnterKeyTagTapAndTaobaoButtonChooseTheirSearch() throws Exception {
        SearchActivity page = searchPage();
        // An empty term starts nothing and shows the prompt toast. A blank "  " also starts
        // nothing and adds no history entry.
        assertNull(search(page, "", R.id.text_search));
        assertEquals("请输入商品名称", toast());
        assertNull(search(page, "  ", R.id.text_search));
        assertEquals(0, ((TagFlowLayout) page.findViewById(R.id.flow_search)).getChildCount());

        // The Taobao button marks its search with tag "api".
        assertEquals("api", search(page, "凉席", R.id.text_Tb).getStringExtra("tag"));

        EditText field = (EditText) page.findViewById(R.id.edit_search);
        field.setText("水杯");
        // Pressing Enter in the field searches with the typed key and sends no tag extra.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent enter = shadowOf(page).getNextStartedActivity();
        assertEquals("水杯", enter.getStringExtra("key"));
        assertNull(enter.getStringExtra("tag"));

        ((TagFlowLayout) page.findViewById(R.id.flowlayout)).getChildAt(1).performClick();
        assertEquals("耳机", shadowOf(page).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void appResultsSortPageAndOpenAnItem() throws Exception {
        final SearchResultActivity activity = results("领券", "app");
        waitFor("the results", () -> count(activity, R.id.searchApp_recy) == 6);
        Search.SearchModel first = (Search.SearchModel) requests("/api/search").get(0);
        assertEquals("领券", first.getKey());
        // The first search sends the term with order 0.
        assertEquals(0, first.getOrder());

        activity.findViewById(R.id.xiaoliang).performClick();
        waitFor("the sales order", () -> requests("/api/search").size() == 2 && count(activity, R.id.searchApp_recy) == 6);
        assertEquals(1, ((Search.SearchModel) requests("/api/search").get(1)).getOrder());
        SearchAppFragment fragment = (SearchAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_content);
        // The fragment's load-more callback is called directly, and page 2 brings the list to 12
        // rows.
        fragment.onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("page 2", () -> count(activity, R.id.searchApp_recy) == 12);

        activity.findViewById(R.id.image_grid).performClick();
        // The span change is posted, so the looper runs before the layout manager is read.
        run(200);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.searchApp_recy);
        assertEquals(1, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        list.getChildAt(0).performClick();
        // Tapping a row either opens a link straight away or first asks /api/jumpurl; either
        // outcome satisfies the wait.
        waitFor("the item's link", () -> openedLink() != null || requests("/api/jumpurl").size() > 0);
    }

    @Test
    public void appResultsSayWhenNothingMatchesAndWhenPagesRunOut() throws Exception {
        results("不存在的东西", "app");
        // An unmatched term shows the not-found toast. "耳机" matches only two items, so load-more
        // shows the no-more toast.
        waitFor("the not-found toast", () -> "您搜索的商品不存在，请重新搜索...".equals(toast()));
        final SearchResultActivity two = results("耳机", "app");
        waitFor("the results", () -> count(two, R.id.searchApp_recy) == 2);
        ((SearchAppFragment) two.getSupportFragmentManager().findFragmentById(R.id.search_content)).onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("the no-more toast", () -> "无更多数据了...".equals(toast()));
    }

    @Test
    public void appResultsEndTheirSpinnersWhenEmptyOrFailedAndOutliveTheirPage() throws Exception {
        final SearchResultActivity empty = results("不存在的东西", "app");
        // A sort on an empty result still sends a second search, and afterwards the refresh layout
        // must be back to IDLE.
        empty.findViewById(R.id.xiaoliang).performClick();
        waitFor("the sorted search", () -> requests("/api/search").size() == 2);
        run(300);
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, ((BGARefreshLayout) empty.findViewById(R.id.BGA_refreshLayout)).getCurrentRefreshStatus());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "不存在的东西");
        // The page is built and destroyed while this thread holds the Backend class monitor. The
        // test then waits for the search that page sent and runs the looper, so that answer is
        // handled after the page is gone.
        synchronized (Backend.class) {
            Robolectric.buildActivity(SearchResultActivity.class, intent).setup().destroy();
        }
        waitFor("the left page's search", () -> requests("/api/search").size() == 3);
        run(300);

        // The fourth search fails on the server, and the progress dialog must be closed
        // afterwards.
        failing("/api/search");
        results("耳机", "app");
        waitFor("the failed search", () -> requests("/api/search").size() == 4);
        run(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsSwitchBetweenAppAndTaobaoResults() throws Exception {
        SearchResultActivity activity = results("耳机", "api");
        run(100);
        // Tag "api" opens on the Taobao fragment. Each tab tap and the Enter key swap the fragment
        // in the search_content container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.search_content) instanceof SearchTbFragment);
        activity.findViewById(R.id.text_search).performClick();
        run(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.search_content) instanceof SearchAppFragment);
        activity.findViewById(R.id.text_Tb).performClick();
        run(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.search_content) instanceof SearchTbFragment);
        activity.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        run(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.search_content) instanceof SearchAppFragment);
        // After Enter, the in-app tab is the selected one and its label is white.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.text_search)).getCurrentTextColor());
    }

    @Test
    public void pidKeyShowsThePidWithAWorkingCopyButton() throws Exception {
        // The pid is saved before the results page opens, because the "@+7777" key opens a dialog
        // showing that saved pid.
        GetPidData.save(RuntimeEnvironment.getApplication(), CONFIG);
        results("@+7777", "app");
        run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("mm_1_2_3", ((TextView) dialog.findViewById(R.id.text_ptpid)).getText().toString());
        // The copy button puts the pid on the clipboard and confirms with a toast.
        dialog.findViewById(R.id.copy_ptpid).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mm_1_2_3", clipboard.getText().toString());
        assertEquals("复制成功", toast());
    }

    @Test
    public void taobaoResultsPageAndATapOpensTheDetail() throws Exception {
        GetPidData.save(RuntimeEnvironment.getApplication(), CONFIG);
        final SearchResultActivity activity = results("好物", "api");
        waitFor("the results", () -> count(activity, R.id.searchTb_recy) == 6);
        TbSearch.TbSearchParams params = (TbSearch.TbSearchParams) requests("/api/tbsearch").get(0);
        // The Taobao search sends the saved pid.
        assertEquals("mm_1_2_3", params.getPid());
        ((SearchTbFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_content)).onBGARefreshLayoutBeginLoadingMore(null);
        waitFor("page 2", () -> count(activity, R.id.searchTb_recy) == 12);
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.searchTb_recy)).getChildAt(0).performClick();
        // A row tap starts the detail page with the item as a Serializable extra.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        TbGoodsSearchData.ResultsBean item = (TbGoodsSearchData.ResultsBean) detail.getSerializableExtra("item");
        assertEquals(560000000000L, item.getNum_iid());
    }

    /**
     * Opens the detail page for the backend's Taobao item at the given index, converted with Gson
     * into the bean the results list passes.
     */
    private static TbSearchDetailActivity detail(int index) {
        TbGoodsSearchData.ResultsBean item = new Gson().fromJson(Backend.data().getAsJsonArray("taobao").get(index), TbGoodsSearchData.ResultsBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbSearchDetailActivity.class).putExtra("item", item);
        return Robolectric.buildActivity(TbSearchDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the HTML last given to the WebView through loadDataWithBaseURL, or null before any
     * description has loaded.
     */
    private static String page(TbSearchDetailActivity activity) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    @Test
    public void taobaoDetailShowsTheItemAndItsDescriptionImagesAndBuys() throws Exception {
        final TbSearchDetailActivity activity = detail(0);
        assertEquals("夏季纯棉短袖T恤男", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // The price is shown with two decimals, and the sales text contains the count 30.
        assertEquals("19.90", text(activity.getWindow().getDecorView(), R.id.tv_price));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_sell).contains("30"));
        waitFor("the description", () -> page(activity) != null);
        // The item's description images end up in the page HTML.
        assertTrue(page(activity), page(activity).contains("desc/560000000000_2.jpg"));

        activity.findViewById(R.id.btn).performClick();
        waitFor("the buy link", () -> requests("/api/jumpurl").size() == 1);
        run(300);
        // After /api/jumpurl answers, the opened link carries the item id and an empty pid value.
        assertEquals("https://uland.taobao.com/coupon/edetail?itemId=560000000000&pid=", openedLink());

        activity.findViewById(R.id.btn_share).performClick();
        // The share dialog's link text starts with "?A=".
        String link = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_link)).getText().toString();
        assertTrue(link, link.startsWith("?A="));
    }

    @Test
    public void withoutDescriptionImagesTheTmallAndTaobaoPagesAreRead() throws Exception {
        // The third item loses its images. The Tmall item at index 1 gets its description images
        // from the desc.htm page.
        Backend.data().getAsJsonArray("taobao").get(2).getAsJsonObject().remove("images");
        final TbSearchDetailActivity tmall = detail(1);
        waitFor("the Tmall description", () -> page(tmall) != null);
        assertTrue(page(tmall), page(tmall).contains("page/560000007919_1.jpg"));
        // The first recorded desc.htm call must carry the query id=560000007919.
        assertEquals("/desc.htm?id=560000007919", requests("detail.m.tmall.com/desc.htm").isEmpty() ? null : "/desc.htm?" + requests("detail.m.tmall.com/desc.htm").get(0));

        // The Taobao item, which now has no images, gets its description text from its own page.
        final TbSearchDetailActivity taobao = detail(2);
        waitFor("the Taobao description", () -> page(taobao) != null);
        assertTrue(page(taobao), page(taobao).contains("降噪蓝牙耳机 商品详情"));
    }
}
