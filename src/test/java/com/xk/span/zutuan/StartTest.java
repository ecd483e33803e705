/*
 * Drives MainActivity under Robolectric against the local backend. One test launches it, checks
 * the pid from the loaded config and the first item request, counts the home list and its tab
 * texts, then opens the category, user and search tabs in turn. The other launches with the
 * servers stopped and expects the network-error toast and no pid data.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.utils.GetPidData;

import org.junit.Test;

import java.util.List;

import backend.Backend;
import backend.Screen;

public class StartTest extends AppTest {
    @Test
    public void launcherLoadsConfigAndShowsHomeWithWaysToTheOtherPages() throws Exception {
        final MainActivity activity = launch();
        assertEquals("mm_120000_340000_560000", new GetPidData(activity).mAndroidPid);
        List<ShopInfor.ShopInfoParams> item = requests("/api/item");
        assertEquals(1, item.get(0).getPage());
        assertEquals(1, item.get(0).getPd());
        // header, the three stick items, then the first page of six
        assertEquals(10, count(activity, R.id.update_recy));
        List<String> texts = Screen.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("全部", "9.9包邮", "20元封顶", "天猫商品", "聚划算", "30款", "纯棉短袖T恤")));

        activity.findViewById(R.id.tab_inner).performClick();
        // The category rows arrive some time after the click, so the test waits for the count of
        // six instead of checking it at once.
        waitFor("the category list", () -> count(activity, R.id.recy_Inner) == 6);
        activity.findViewById(R.id.tab_user).performClick();
        run(200);
        assertEquals("未登录", text(activity.getWindow().getDecorView(), R.id.text_nick));
        activity.findViewById(R.id.tab_search).performClick();
        SearchActivity search = next(activity, SearchActivity.class);
        // The search page must be handed the same pid data the launcher loaded.
        assertEquals(activity.pidData, search.pidData);
    }

    @Test
    public void launcherWithoutBackendSaysSo() throws Exception {
        // Backend.stop shuts both servers down and clears them, so the launcher's config request
        // gets no answer.
        Backend.stop();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the toast", () -> "网络异常，请检查网络".equals(toast()));
        // With no config answer, pidData is never filled and stays null.
        assertEquals(null, activity.pidData);
    }
}
