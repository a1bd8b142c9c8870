package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cylenor.application.BaseApplication;
import com.cylenor.data.CodeData;
import com.cylenor.db.XmlFun;
import com.cylenor.suystore.GuideActivity;
import com.cylenor.suystore.LoadActivity;
import com.cylenor.suystore.MainActivity;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1, J2, J15: the start flow from the launcher to the home screen. */
public class StartTest extends JobTest {

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void installed() {
        KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
        KBConfig.setFirstInstall("1");
    }

    @Test
    public void firstRunShowsTheGuideWhichGoesOnToTheHomeScreen() {
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        Intent guide = next(load);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(MainActivity.class.getName(), next(guideActivity).getComponent().getClassName());
        assertEquals("1", KBConfig.getFirstInstall());
    }

    @Test
    public void savedLoginLogsInBeforeTheHomeScreenOpens() throws Exception {
        CodeData saved = new CodeData();
        saved.setId(1);
        saved.setCode("13800138000");
        saved.setPwd("e10adc3949ba59abbe56e057f20f883e");
        XmlFun.save(saved, new FileOutputStream(RuntimeEnvironment.getApplication().getFilesDir() + "/bananatree.xml"));
        installed();
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        BaseApplication app = (BaseApplication) load.getApplication();
        Activity splash = load;
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        assertEquals("1", app.getMemberID());
        assertEquals("13800138000", app.getMobile());
    }

    @Test
    public void homeScreenShowsTheServersGoodsAndAdverts() {
        installed();
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        Activity splash = load;
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = next(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitFor(() -> texts(main).contains("蛋糕"));
        System.out.println(texts(main));
    }
}
