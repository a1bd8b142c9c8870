/*
 * Gives the job tests a shared harness. One server is started once per JVM, and its ports are
 * published through system properties before the app's classes read them. App-wide static state is
 * reset before each test, and helpers drive Robolectric screens the way a user does. Server
 * helpers (api, apiAs, newMember) build and inspect data over HTTP. Screen helpers open the
 * activity a tap started and poll the main looper with waitFor until an asynchronous reply has
 * landed. A test usually calls newMember, builds data with apiAs, then startLoggedIn, and walks
 * the screens with tapEntryAndOpen and open.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import com.cylenor.application.BaseApplication;
import com.cylenor.data.CodeData;
import com.cylenor.db.XmlFun;
import com.cylenor.suystore.LoadActivity;
import com.cylenor.utils.FileUtils;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import standin.StandInServer;

/** Base of the job tests: one stand-in server for the whole run, and waiting as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Static, so every subclass and test class in the JVM shares one server; it is created in
     * startServer and never stopped here.
     */
    protected static StandInServer server;
    /** MD5 of "123456", as the app sends passwords. */
    protected static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";
    /**
     * Counter that keeps each newMember mobile unique within the run; the first call gives
     * 13910000001.
     */
    private static final AtomicInteger members = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once per test class, so without this check each class would start
        // another server; later classes reuse the first one and its ports.
        if (server == null) {
            server = StandInServer.start(0, 0);
        }
        // Read by HttpGetBack, DensityUtil and LoginActivity when they load.
        System.setProperty("wangzuwang.host", "localhost:" + server.httpPort());
        // The properties are set again for every class, always with the same values, because the
        // server is shared.
        System.setProperty("wangzuwang.ftp.port", "" + server.ftpPort());
        System.setProperty("wangzuwang.wxapi", "http://localhost:" + server.httpPort());
    }

    @Before
    public void forgetThePreviousRun() throws Exception {
        // The app keeps its preferences in a static field; each test starts a fresh install.
        KBSpreferences.destory();
        // A tap in the previous test must not hold back this test's first one.
        Field lastClick = FileUtils.class.getDeclaredField("lastClickTime");
        // The field is not public, so reflection must open it; setLong(null, ...) writes it as a
        // static. With zero, the next isFastClick compares against zero and the first tap of the
        // test passes.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Each test starts with these SDK answers reset; a test that needs another answer sets it
        // after this method has run.
        WXAPIFactory.standInUninstall();
        Tencent.standInAnswer(Tencent.StandInAnswer.ERROR);
        WeiboShareSDK.standInUninstall();
    }

    @After
    public void letTheLastRequestEnd() {
        // A reply still on its way (its progress dialog shows) would land in the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is captured once, so only the one already showing is waited for. A null or
        // non-progress dialog makes the condition true at once.
        waitFor(() -> !(dialog instanceof ProgressDialog) || !dialog.isShowing());
    }

    /** Calls the server as the app does and answers its JSON reply, for a test to check the server's state. */
    protected static JSONObject api(String module, String params) throws Exception {
        URL url = new URL("http://localhost:" + server.httpPort() + "/Handle/api/" + module + ".ashx?" + params);
        try (InputStream in = url.openStream()) {
            // The whole body is decoded as UTF-8; a reply that is not a JSON object throws
            // JSONException, failing the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the member in on the server (password 123456) and answers the login's data: ID, Token and the profile. */
    protected static JSONObject logInOnServer(String mobile) {
        try {
            return api("member", "cmd=login&u=" + mobile + "&p=" + PASSWORD).getJSONObject("data");
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so callers fail the test without
            // declaring throws.
            throw new AssertionError(e);
        }
    }

    /** Calls the server as the member, e.g. "shopping", "cmd=AddOrder&...": the params get its memberID and token. */
    protected static JSONObject apiAs(String mobile, String module, String params) throws Exception {
        // Logs in again on every call rather than keeping a member's ID and token between calls.
        JSONObject member = logInOnServer(mobile);
        return api(module, params + "&memberID=" + member.getString("ID") + "&token=" + member.getString("Token"));
    }

    /** Registers a new member with the code the server made and answers its mobile (password 123456). */
    protected static String newMember() throws Exception {
        // 10000000 plus the counter: the counter value 1 gives 13910000001, and the mobile stays
        // eleven digits while the counter is below 90000000.
        String mobile = "139" + (10000000 + members.incrementAndGet());
        // The code must be requested first, because server.validateCode reads back the code this
        // request made.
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
        // Must come first; otherwise this start would be taken as the first run.
        markInstalled();
        CodeData saved = new CodeData();
        saved.setId(1);
        saved.setCode(mobile);
        saved.setPwd(PASSWORD);
        // Writes the saved-login file that LoadActivity reads for its auto-login: id 1, the mobile
        // as the code and the hashed password.
        XmlFun.save(saved, new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "/bananatree.xml"));
        // setupActivity runs create, start and resume; openWhenStarted then waits for the screen
        // LoadActivity starts after its replies.
        return openWhenStarted(Robolectric.setupActivity(LoadActivity.class));
    }

    /** Leaves the phone a saved login file that holds nothing, as a write cut short would. */
    protected static void emptySavedLogin() throws Exception {
        // Opening a FileOutputStream and closing it leaves a zero-byte file, creating it if
        // absent.
        new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "/bananatree.xml").close();
    }

    /** Starts the app, installed before, with no saved login and answers the home screen. */
    protected static Activity startWithoutLogin() {
        markInstalled();
        return openWhenStarted(Robolectric.setupActivity(LoadActivity.class));
    }

    /** The app was installed and its guide seen before: this start is not the first run. */
    protected static void markInstalled() {
        // The preferences were dropped by destory() in @Before, so they must be initialised again
        // before any KBConfig write.
        KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
        KBConfig.setFirstInstall("1");
    }

    protected static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** The intent of the screen that the given one started next, taken off its list (null when none). */
    protected static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // after it, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The class name of the screen that the given one started next. */
    protected static String nextStartedClassName(Activity from) {
        // Throws NullPointerException when the screen started nothing.
        return nextStarted(from).getComponent().getClassName();
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected static Activity open(Activity from) {
        Intent intent = nextStarted(from);
        try {
            // The component's class is loaded by name; a class that is not an Activity throws
            // ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Building with the intent hands its extras to the new screen; setup takes it through
            // create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the given one to start a screen (a reply it waits for, WeChat's callback) and opens it. */
    protected static Activity openWhenStarted(Activity from) {
        // peek leaves the intent on the list so that open can take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from);
    }

    /** Taps the view and opens the screen that it started. */
    protected static Activity tapAndOpen(Activity from, int id) {
        // performClick runs the listener at once, so open only finds a screen started
        // synchronously; a start that waits for a reply needs openWhenStarted.
        from.findViewById(id).performClick();
        return open(from);
    }

    /** Taps an entry that FileUtils.isFastClick() guards (it lets a tap through only 500 ms after the last) and opens its screen. */
    protected static Activity tapEntryAndOpen(Activity from, int id) throws InterruptedException {
        // Sleeps 600 ms, 100 ms more than the 500 ms guard, so the previous tap cannot block this
        // one.
        Thread.sleep(600);
        return tapAndOpen(from, id);
    }

    /** Types each text into the view with the id before it. */
    protected static void type(Activity screen, Object... idThenText) {
        // Arguments alternate an Integer id and a String, e.g. (R.id.a, "x", R.id.b, "y"). An odd
        // count throws ArrayIndexOutOfBoundsException; a wrong type throws ClassCastException.
        for (int i = 0; i < idThenText.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idThenText[i])).setText((String) idThenText[i + 1]);
        }
    }

    /** The list of a screen: the list view itself, or the one a pull-to-refresh list holds. */
    protected static ListView listView(Activity screen, int id) {
        View view = screen.findViewById(id);
        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper; any other
        // view is cast directly.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** Taps row index of a list, counted past its headers. */
    protected static void tapListRow(ListView list, int index) {
        // With one header, index 0 becomes position 1, the first data row.
        int position = index + list.getHeaderViewsCount();
        // The row view is passed as null, so an item listener that reads its view argument gets
        // null.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Taps a button of the dialog and runs what the tap posted. */
    protected static void pressDialogButton(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the looper until idle executes the callbacks the click posted, such as a
        // dialog's dismissal and listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier matching toast no longer counts once
        // another one replaces it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            // Advancing the looper's clock by 50 ms runs delayed posts. The real 20 ms sleep gives
            // network threads time to deliver their replies.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of a TextView of the screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of a TextView inside the view, e.g. a list row. */
    protected static String text(View view, int id) {
        // Throws NullPointerException when the id is absent and ClassCastException when the view
        // is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity screen, int id) {
        // Checks only this view's own flag, so a view inside a hidden parent still reports true.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** All the texts a screen shows, joined by '|'. */
    protected static String texts(Activity activity) {
        // For example, visible TextViews "A", "" and "B" give "A|B|"; every text is followed by a
        // '|'.
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, while buttons, being TextViews, add their labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Depth-first walk in child order, so the texts appear in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
