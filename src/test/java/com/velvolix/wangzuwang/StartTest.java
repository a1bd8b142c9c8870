/*
 * Drives the app's start under Robolectric: a first run goes LoadActivity, GuideActivity,
 * CommunityActivity, and later runs land on MainActivity. Each test checks the intent each screen
 * starts, then builds the next screen from that same intent. It also checks the state left in
 * KBConfig, BaseApplication and the push alias.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cylenor.application.BaseApplication;
import com.cylenor.application.MyTimeServer;
import com.cylenor.bananatree.CommunityActivity;
import com.cylenor.bananatree.ShequActivity;
import com.cylenor.suystore.GuideActivity;
import com.cylenor.suystore.LoadActivity;
import com.cylenor.suystore.MainActivity;
import com.cylenor.utils.KBConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1, J2, J15: the start flow from the launcher to the home screen. */
public class StartTest extends JobTest {

    @Test
    public void firstRunShowsTheGuideWhichGoesOnToTheCommunityChooser() {
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        Intent guide = nextStarted(load);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // Built from the intent LoadActivity started, so that intent's extras reach the guide.
        Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_guide_start).performClick();
        Intent chooser = nextStarted(guideActivity);   // the community chooser goes on to the home screen (CommunityTest)
        assertEquals(CommunityActivity.class.getName(), chooser.getComponent().getClassName());
        // The first run passes action "first" to the chooser and stores "1" as KBConfig's
        // first-install value.
        assertEquals("first", chooser.getStringExtra("action"));
        assertEquals("1", KBConfig.getFirstInstall());
    }

    @Test
    public void savedLoginLogsInBeforeTheHomeScreenOpens() throws Exception {
        Activity main = startLoggedIn("13800138000");
        BaseApplication app = app();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("1", app.getMemberID());
        assertEquals("13800138000", app.getMobile());
        // The alias is the mobile number with "android" appended, read back as the last alias
        // handed to JPushInterface.setAlias.
        assertEquals("13800138000android", JPushInterface.standInAlias());
        // The service intent is resolved through the package manager, so the check holds whether
        // the app named MyTimeServer directly or reached it through an intent filter.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyTimeServer.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
    }

    @Test
    public void aSavedLoginThatCannotBeReadStartsAsAGuest() throws Exception {
        markInstalled();
        emptySavedLogin();
        Activity main = openWhenStarted(Robolectric.setupActivity(LoadActivity.class));
        assertEquals(MainActivity.class, main.getClass());
        // A guest's member id is the empty string, not null.
        assertEquals("", app().getMemberID());
    }

    @Test
    public void homeScreenShowsTheServersGoodsAndItsTabsMove() {
        Activity main = startWithoutLogin();
        assertEquals(MainActivity.class, main.getClass());
        // The goods and the text ads come in separate replies.
        waitFor(() -> texts(main).contains("草莓鲜果蛋糕") && texts(main).contains("积分兑换马克杯")
                && texts(main).contains("生日蛋糕提前一天预订"));
        // The group buy ends 72 hours after the server started; the countdown rounds up to whole seconds.
        assertTrue(texts(main).matches(".*\\|(7[01]:\\d\\d:\\d\\d|72:00:00)\\|.*"));

        main.findViewById(R.id.menu_community).performClick();
        // Tapping the community tab both starts ShequActivity and finishes the home screen, so
        // MainActivity does not stay behind it.
        assertEquals(ShequActivity.class.getName(), nextStartedClassName(main));
        assertTrue(main.isFinishing());
    }
}
