/*
 * Exercises the user tab of MainActivity: Taobao login, daily sign-in and its streak count,
 * logout, the signed state and gift marks shown for stored values, and the tools that clear the
 * cache and show the share, service and sign-rule dialogs and the version. userPage opens the tab
 * on a fresh launch, and the small helpers read views and dialogs. signedBefore writes the loginTb
 * and sign preferences before launching, so the page starts from that state. tapAndLeave holds the
 * backend's lock so an answer can only come after the page is left.
 */
package com.xk.span.zutuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.utils.DeleteCache;
import com.xk.span.zutuan.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

public class UserTest extends AppTest {
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. It is used to step back whole days
     * from midnight().
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static MainActivity userPage() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.tab_user).performClick();
        run(100);
        return activity;
    }

    private static View view(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Formatting now with a date-only pattern and parsing it back drops the time of day. The
     * result is local midnight of today, so a sign time of midnight() counts as today and
     * midnight() - DAY as yesterday.
     */
    private static long midnight() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.parse(format.format(new Date())).getTime();
    }

    @Test
    public void loginSignInRestartAndLogout() throws Exception {
        // The login service takes the account from this property as four comma-separated fields.
        // Without it, login fails, as loginFailsWhenTheLoginServiceHasNoAccount shows.
        System.setProperty("alibc.account", "tb-openid-1,小明,https://img.alicdn.com/avatar/1.png,sid-1");
        final MainActivity activity = userPage();
        activity.findViewById(R.id.image_login).performClick();
        waitFor("the login", () -> "小明".equals(text(view(activity), R.id.text_nick)));
        assertEquals("tb-openid-1", ((TbLogin.TbLoginParams) requests("/api/tblogin").get(0)).getOpenId());
        // The backend returns the stored streak for this account when the last sign-in was today
        // or yesterday. A streak of 6 passes the 3-day threshold but not the 7-day one, hence the
        // marks checked next.
        assertEquals("6", text(view(activity), R.id.text_signNum));
        assertTrue(shown(activity, R.id.day3_signed) && !shown(activity, R.id.day7_signed));
        assertTrue(shown(activity, R.id.layout_Logined) && !shown(activity, R.id.layout_unLogin));

        activity.findViewById(R.id.image_sign).performClick();
        waitFor("the sign-in", () -> "签到成功".equals(toast()));
        // Signing in the day after the last sign-in raises the streak by one (6 to 7), which
        // lights the 7-day mark.
        assertEquals("7", text(view(activity), R.id.text_signNum));
        assertTrue(shown(activity, R.id.day7_signed) && shown(activity, R.id.text_hasSign) && !shown(activity, R.id.image_sign));
        // performClick fires even though the button is now hidden. The backend leaves a same-day
        // second sign-in at its current count, so after the answer the text must still read 7.
        activity.findViewById(R.id.image_sign).performClick();
        waitFor("the second sign-in", () -> requests("/api/tbsign").size() == 2);
        run(300);
        assertEquals("7", text(view(activity), R.id.text_signNum));

        // A second launch must restore the login and the signed state from preferences, not from a
        // new login.
        MainActivity again = userPage();
        assertEquals("小明", text(view(again), R.id.text_nick));
        assertTrue(shown(again, R.id.text_hasSign) && shown(again, R.id.image_backlogin));
        again.findViewById(R.id.image_backlogin).performClick();
        // Confirms the logout dialog; without this click the login stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals("未登录", text(view(again), R.id.text_nick));
        assertTrue(shown(again, R.id.layout_unLogin) && !shown(again, R.id.day3_signed));
        // Logout must also clear the stored flag, so a later launch starts logged out.
        assertEquals(false, new SharedPreferencesUtil(again, "loginTb").getBoolean("isLogin"));
    }

    /** Taps the button and leaves the user page while the backend holds its answer. */
    private static void tapAndLeave(MainActivity activity, int button) {
        // The backend's answer method is static synchronized on Backend.class. While this block
        // holds that lock, the request is sent but cannot be answered. The switch to the category
        // tab is therefore committed, via executePendingTransactions, before any answer arrives.
        synchronized (Backend.class) {
            activity.findViewById(button).performClick();
            activity.findViewById(R.id.tab_inner).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void loginAndSignInAreKeptWhenThePageIsLeftBeforeTheAnswer() throws Exception {
        System.setProperty("alibc.account", "tb-openid-1,小明,https://img.alicdn.com/avatar/1.png,sid-1");
        MainActivity activity = userPage();
        tapAndLeave(activity, R.id.image_login);
        // The answer comes only after the user page was left. The login must still be saved to the
        // loginTb preferences.
        waitFor("the login", () -> requests("/api/tblogin").size() == 1);
        run(300);
        SharedPreferencesUtil loginTb = new SharedPreferencesUtil(activity, "loginTb");
        assertTrue(loginTb.getBoolean("isLogin") && "小明".equals(loginTb.getString("userName")));

        activity.findViewById(R.id.tab_user).performClick();
        run(100);
        tapAndLeave(activity, R.id.image_sign);
        waitFor("the sign-in", () -> requests("/api/tbsign").size() == 1);
        run(300);
        assertTrue(new SharedPreferencesUtil(activity, "sign").getBoolean("isSign"));
        // The sign-in answer must still be stored as the streak (6 to 7) even though the page was
        // gone when it came.
        assertEquals(7, loginTb.getInt("signDay"));
    }

    @Test
    public void loginFailsWhenTheLoginServiceHasNoAccount() throws Exception {
        MainActivity activity = userPage();
        activity.findViewById(R.id.image_login).performClick();
        // The expected text keeps its trailing space.
        assertEquals("登录失败 ", toast());
        assertEquals("未登录", text(view(activity), R.id.text_nick));
    }

    /**
     * Writes the preferences that a past login and sign-in would leave, with the given streak and
     * sign time, then opens a fresh user page that reads them.
     */
    private static MainActivity signedBefore(int signDay, long signTime) throws Exception {
        SharedPreferencesUtil loginTb = new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "loginTb");
        loginTb.putBoolean("isLogin", true);
        loginTb.putString("userName", "小明");
        loginTb.putInt("signDay", signDay);
        SharedPreferencesUtil sign = new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "sign");
        sign.putBoolean("isSign", true);
        sign.putLong("signTime", signTime);
        return userPage();
    }

    @Test
    public void theSignedStateLapsesAfterADayAndTheCountShowsZeroAfterTwo() throws Exception {
        // Signed at today's midnight: the page shows the signed text.
        MainActivity today = signedBefore(5, midnight());
        assertTrue(shown(today, R.id.text_hasSign));
        // Signed yesterday: the sign button returns, but the streak of 5 is still shown because it
        // can continue today.
        MainActivity yesterday = signedBefore(5, midnight() - DAY);
        assertTrue(shown(yesterday, R.id.image_sign) && !shown(yesterday, R.id.text_hasSign));
        assertEquals("5", text(view(yesterday), R.id.text_signNum));
        // Two days back the streak is broken, so the count shows 0 even though 5 is stored.
        MainActivity twoDays = signedBefore(5, midnight() - 2 * DAY);
        assertEquals("0", text(view(twoDays), R.id.text_signNum));
    }

    @Test
    public void giftMarksFollowThe3_7_15And25DayThresholds() throws Exception {
        // Each pair is {streak, marks lit}, for thresholds 3, 7, 15 and 25. For example, {6, 1}
        // lights only the 3-day mark, and {24, 3} lights all but the 25-day one.
        int[][] cases = {{2, 0}, {3, 1}, {6, 1}, {7, 2}, {15, 3}, {24, 3}, {25, 4}};
        int[] signed = {R.id.day3_signed, R.id.day7_signed, R.id.day15_signed, R.id.day25_signed};
        int[] unsign = {R.id.day3_unsign, R.id.day7_unsign, R.id.day15_unsign, R.id.day25_unsign};
        for (int[] c : cases) {
            MainActivity activity = signedBefore(c[0], midnight());
            for (int i = 0; i < 4; i++) {
                // Mark i shows as signed exactly when i < the lit count, and its unsigned twin
                // shows in every other case.
                assertEquals("day " + c[0] + " mark " + i, i < c[1], shown(activity, signed[i]));
                assertEquals("day " + c[0] + " mark " + i, i >= c[1], shown(activity, unsign[i]));
            }
        }
    }

    @Test
    public void toolsClearTheCacheAndShowTheConfigsDialogsAndVersion() throws Exception {
        final MainActivity activity = userPage();
        assertEquals("1.0", text(view(activity), R.id.text_version));
        // Puts 3000 bytes in the cache so the clear button has something to remove.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "pic.bin"))) {
            out.write(new byte[3000]);
        }
        activity.findViewById(R.id.chear_cash).performClick();
        run(1200);
        // After clearing, the size text reads 0B and the cache folder has no files left.
        assertEquals("0B", text(view(activity), R.id.text_clear));
        assertEquals(0, activity.getCacheDir().listFiles().length);

        activity.findViewById(R.id.shareApp).performClick();
        // The share dialog must include the app's download link.
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("https://app.shop.example/download/app.apk"));
        activity.findViewById(R.id.serice).performClick();
        assertEquals("微信：zutuan_kefu\nQQ：800123456", message(ShadowAlertDialog.getLatestAlertDialog()));
        activity.findViewById(R.id.text_signRule).performClick();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("每天签到一次"));

        activity.findViewById(R.id.tbOrder).performClick();
        activity.findViewById(R.id.shopCar).performClick();
        // Neither the order nor the cart button opens a link here.
        assertNull(openedLink());
    }

    @Test
    public void cacheSizeTextCountsBothFoldersInTheLargestFittingUnit() throws Exception {
        // getCacheSize is given both the files and the cache folder, and a nested folder is
        // created so files in subfolders must be counted too.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        new File(files, "sub").mkdirs();
        try (FileOutputStream a = new FileOutputStream(new File(files, "sub/a")); FileOutputStream b = new FileOutputStream(new File(cache, "b"))) {
            a.write(new byte[1000]);
            b.write(new byte[23]);
            // FileOutputStream writes are unbuffered, so the sizes count without a flush: 1000 +
            // 23 = 1023 bytes, still under 1024, shown in bytes.
            assertEquals("1023B", DeleteCache.getCacheSize(files, cache));
            b.write(new byte[513]);
            // 1023 + 513 = 1536 bytes = 1536 / 1024 = 1.5 KB, shown with two decimals.
            assertEquals("1.50KB", DeleteCache.getCacheSize(files, cache));
            b.write(new byte[3 * 1024 * 1024]);
            // Adding 3 * 1,048,576 bytes gives 3,147,264 bytes, which divided by 1,048,576 is
            // about 3.0015, shown as 3.00MB.
            assertEquals("3.00MB", DeleteCache.getCacheSize(files, cache));
        }
    }
}
