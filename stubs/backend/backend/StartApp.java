// The start command's host (Robolectric stands for the Android device): starts the backend
// stand-in, launches the app's launcher activity, waits for the home page to load, then prints
// the texts on the screen and writes target/start/<screen>.png. Run it with the README's start
// command; -Dscreen=inner|user|search shows that tab instead of the home page.
package backend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screen.waitFor(() -> {
                View count = activity.findViewById(R.id.text_shopNum);
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.update_recy);
                return count != null && ((TextView) count).length() > 0 && list.getAdapter().getItemCount() > 1;
            });
            android.app.Activity shown = activity;
            String name = System.getProperty("screen", "home");
            if (name.equals("search")) {
                activity.findViewById(R.id.tab_search).performClick();
                shown = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
            } else if (!name.equals("home")) {
                activity.findViewById(name.equals("inner") ? R.id.tab_inner : R.id.tab_user).performClick();
            }
            Screen.run(3000);
            View screen = shown.getWindow().getDecorView();
            File png = new File("target/start/" + name + ".png");
            Screen.png(screen, 720, 1600, png);
            System.out.println("==== screen: " + name + " ====");
            View banner = screen.findViewById(R.id.banner_header);
            if (banner != null && banner.isShown()) {
                System.out.println("[banner: " + ((android.view.ViewGroup) banner).getChildCount() + " pages]");
            }
            for (String text : Screen.texts(screen)) {
                System.out.println(text);
            }
            System.out.println("==== picture: " + png.getAbsolutePath() + " ====");
        } finally {
            Backend.stop();
        }
    }
}
