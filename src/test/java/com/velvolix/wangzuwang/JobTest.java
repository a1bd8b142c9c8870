package com.velvolix.wangzuwang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cylenor.data.CodeData;
import com.cylenor.db.XmlFun;
import com.cylenor.suystore.LoadActivity;
import com.cylenor.utils.FileUtils;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;

import standin.StandInServer;

/** Base of the job tests: one stand-in server for the whole run, and waiting as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static StandInServer server;
    /** MD5 of "123456", as the app sends passwords. */
    protected static final String PASSWORD = "e10adc3949ba59abbe56e057f20f883e";
    private static final AtomicInteger members = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, 0);
        }
        // Read by HttpGetBack and DensityUtil when they load.
        System.setProperty("wangzuwang.host", "localhost:" + server.httpPort());
        System.setProperty("wangzuwang.ftp.port", "" + server.ftpPort());
    }

    @Before
    public void forgetThePreviousRun() throws Exception {
        // The app keeps its preferences in a static field; each test starts a fresh install.
        KBSpreferences.destory();
        // A tap in the previous test must not hold back this test's first one.
        Field lastClick = FileUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void letTheLastRequestEnd() {
        // A reply still on its way (its progress dialog shows) would land in the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !(dialog instanceof ProgressDialog) || !dialog.isShowing());
    }

    /** Calls the server as the app does and answers its JSON reply, for a test to check the server's state. */
    protected static JSONObject api(String module, String params) throws Exception {
        URL url = new URL("http://localhost:" + server.httpPort() + "/Handle/api/" + module + ".ashx?" + params);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new member with the code the server made and answers its mobile (password 123456). */
    protected static String newMember() throws Exception {
        String mobile = "139" + (10000000 + members.incrementAndGet());
        api("member", "cmd=GetValidateCode&mobile=" + mobile);
        api("member", "cmd=regist&mobile=" + mobile + "&password=" + PASSWORD + "&ValidateCode="
                + server.validateCode(mobile) + "&Type=0");
        return mobile;
    }

    /**
     * Starts the app as a member whose login the phone saved (the app's own auto-login) and answers
     * the home screen.
     */
    protected static Activity startLoggedIn(String mobile) throws Exception {
        KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
        KBConfig.setFirstInstall("1");
        CodeData saved = new CodeData();
        saved.setId(1);
        saved.setCode(mobile);
        saved.setPwd(PASSWORD);
        XmlFun.save(saved, new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "/bananatree.xml"));
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
        return open(load);
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** All the texts a screen shows, joined by '|'. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
