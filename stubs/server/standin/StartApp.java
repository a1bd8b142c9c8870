// Stand-in for the phone that starts the app: Robolectric is the host; this runner does the host's part.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the stand-in server, launches the app's launcher activity and follows it to the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static StandInServer server;

    public static void main(String[] args) throws Exception {
        server = StandInServer.start(0, 0);
        System.setProperty("wangzuwang.host", "localhost:" + server.httpPort());
        System.setProperty("wangzuwang.ftp.port", "" + server.ftpPort());
        System.setProperty("wangzuwang.wxapi", "http://localhost:" + server.httpPort());
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName());
        long end = System.currentTimeMillis() + 20000;
        while (!activity.getClass().getSimpleName().equals("MainActivity") && System.currentTimeMillis() < end) {
            run(200);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity.getClass().getSimpleName().equals("GuideActivity")) {
                System.out.println("first run: the guide shows; tapping its start button");
                activity.findViewById(com.velvolix.wangzuwang.R.id.btn_guide_start).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
            ListView communities = (ListView) activity.findViewById(com.velvolix.wangzuwang.R.id.listView_com);
            if (next == null && communities != null && communities.getCount() > 0) {
                System.out.println("first run: the community chooser shows; choosing the first community");
                communities.performItemClick(communities.getChildAt(0), 0, 0);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Robolectric only records an activity the app starts instead of opening it, so each
            // next activity is built and set up here, and the guide and community chooser above
            // are tapped by code rather than by a user.
            if (next != null) {
                activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("started " + activity.getClass().getSimpleName());
            }
        }
        run(5000); // the server's answers and pictures
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("The screen shows: " + texts);
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/home.png");
    }

    /**
     * On a phone the main looper runs by itself; here it is stepped by hand, 50 ms of looper time
     * per 50 ms of real sleep so that replies from other threads can post back, so run(200) gives
     * four steps.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
