package com.xk.span.zutuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.ui.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Screen;

/**
 * Runs the app under Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What ended a thread during the test: on a device any of them ends the app. */
    private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        System.clearProperty("alibc.account");
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /** Lets the requests a test set going finish, so they do not reach the next test's backend. */
    @After
    public void settle() throws Exception {
        int seen;
        do {
            seen = Backend.requests.size();
            run(300);
        } while (seen != Backend.requests.size());
        assertTrue("a thread crashed: " + crashes, crashes.isEmpty());
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        assertTrue("timed out waiting for " + what, Screen.waitFor(condition));
    }

    /** Makes the backend answer 500 on these paths for the rest of the test. */
    protected static void failing(String... paths) {
        Backend.data().add("failing", new com.google.gson.Gson().toJsonTree(paths));
    }

    protected static void run(long millis) throws Exception {
        Screen.run(millis);
    }

    /** The launcher, once the home list shows its first page. */
    protected static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home list", () -> requests("/api/item").size() > 0 && count(activity, R.id.update_recy) > 4
                && ((TextView) activity.findViewById(R.id.text_shopNum)).length() > 0);
        return activity;
    }

    protected static int count(Activity activity, int recyclerId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity the given one started, built and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The link the trade page stand-in opened last, or null. */
    protected static String openedLink() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : intent.getDataString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The requests the app sent to the path, oldest first. */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> requests(String path) {
        List<T> out = new ArrayList<>();
        synchronized (Backend.requests) {
            for (Object[] r : Backend.requests) {
                if (r[0].equals(path)) {
                    out.add((T) r[1]);
                }
            }
        }
        return out;
    }
}
