/*
 * Drives the app's account screens end to end under Robolectric, against the server reached
 * through JobTest's helpers. Each test opens screens as a user would and checks the toast or
 * dialog that every wrong input gets. It then checks the outcome on the server, in BaseApplication
 * and in the saved login file. Screens are reached from the personal centre, which opens from the
 * main screen's menu_gps entry. Entries guarded against double taps are tapped through tap, which
 * waits first.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cylenor.application.BaseApplication;
import com.cylenor.bananatree.PersonActivity;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.*;
import com.cylenor.xiangjiaoshu.AboutUsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvolix.wangzuwang.wxapi.WXEntryActivity;
import com.velvolix.wheelview.WheelView;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

/** J3 to J14: log in, register, passwords, profile and avatar, the personal centre and the settings. */
public class AccountTest extends JobTest {
    /**
     * Counts registrations so each one uses a new number: 1370000000 followed by 1 gives
     * 13700000001.
     */
    private static int phones;

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** Taps and waits for the toast that answers. */
    private static void click(Activity a, int id, String toast) {
        click(a, id);
        waitForToast(toast);
    }

    /** Taps an entry that FileUtils.isFastClick() guards. */
    private static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(550);
        click(a, id);
    }

    /** The last alert the screen showed, not the progress dialog of a request. */
    private static AlertDialog dialog() {
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise a
        // request's spinner could be returned instead of the alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The file in which the app keeps the saved login, read back through XmlFun.
     */
    private File saved() { return new File(app().getFilesDir(), "bananatree.xml"); }

    private static String savedPwd(File file) throws Exception { return XmlFun.getPersons(new FileInputStream(file)).get(0).getPwd(); }

    private static JSONObject login(String mobile, String password) throws Exception {
        // Logs in straight through the API, sending the password's MD5 as the saved file stores
        // it, to see which password the server now accepts.
        return api("member", "cmd=login&u=" + mobile + "&p=" + HttpGetBack.MD5Util.MD5(password));
    }

    /** The personal centre of an app started without a saved login, or logged in as mobile. */
    private Activity mine(String mobile) throws Exception {
        // A null mobile starts the app with no saved login.
        Activity main = mobile == null ? startWithoutLogin() : startLoggedIn(mobile);
        // The main screen's menu_gps entry opens the personal centre, and open returns the screen
        // that tap started.
        tap(main, R.id.menu_gps);
        return open(main);
    }

    private Activity loginScreen() throws Exception {
        Activity mine = mine(null);
        // Tapping the name while logged out leads to the login screen.
        tap(mine, R.id.user_name);
        return open(mine);
    }

    @Test
    public void logInWithPasswordAndTheNextStartLogsInByItself() throws Exception {
        Activity login = loginScreen();
        // An empty account is reported before the password is checked.
        click(login, R.id.btn_login, "账号不可为空!");
        type(login, R.id.lgoin_accounts, "13800138000");
        click(login, R.id.btn_login, "密码不可为空!");
        type(login, R.id.login_password, "123456");
        click(login, R.id.btn_login);
        // The login screen closes only after the server accepts the pair.
        waitFor(login::isFinishing);

        assertEquals("1", app().getMemberID());
        assertEquals("13800138000", app().getMobile());
        assertEquals("小王", app().getMyUser().getNickName());
        // The push alias is the mobile number followed by android.
        assertEquals("13800138000android", JPushInterface.standInAlias());
        assertEquals("13800138000", XmlFun.getPersons(new FileInputStream(saved())).get(0).getCode());
        assertEquals(PASSWORD, savedPwd(saved()));
        // Clearing the member and starting LoadActivity shows that the saved file alone logs the
        // member back in.
        app().setMemberID("");
        Robolectric.setupActivity(LoadActivity.class);
        waitFor(() -> app().getMemberID().equals("1"));
    }

    @Test
    public void weChatLoginFromNotInstalledToLoggedIn() throws Exception {
        Activity login = loginScreen();
        // Without WeChat installed, only a toast appears and no connecting dialog opens.
        click(login, R.id.login_wx, "您还未安装微信,请安装!");
        assertNull(ShadowDialog.getLatestDialog());

        // The second argument is the error code the WeChat reply will carry; here the
        // authorisation is denied.
        WXAPIFactory.standInInstall(0x22000001, BaseResp.ErrCode.ERR_AUTH_DENIED);
        click(login, R.id.login_wx);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The reply arrives through WXEntryActivity, started from the login screen.
        assertEquals(WXEntryActivity.class, open(login).getClass());
        waitForToast("微信登录失败,请选择其他方式登录");
        // A failed login closes the connecting dialog.
        assertFalse(connecting.isShowing());

        WXAPIFactory.standInInstall(0x22000001, BaseResp.ErrCode.ERR_USER_CANCEL);
        click(login, R.id.login_wx);
        // A user cancel closes the dialog without a toast, and the login screen stays open for
        // another try.
        assertTrue(connecting.isShowing());
        assertTrue(open(login).isFinishing());
        waitFor(() -> !connecting.isShowing());
        assertFalse(login.isFinishing());

        // Agreed in WeChat: registered once under the account's openid, its profile and photo sent with UpdateMember.
        WXAPIFactory.standInInstall(0x22000001, BaseResp.ErrCode.ERR_OK);
        click(login, R.id.login_wx);
        open(login);
        waitFor(login::isFinishing);
        String openid = "oWx7Qd2bK9mZ4pLr1sT8vNc3yH6e";
        JSONObject member = logInOnServer(openid);
        assertEquals(member.getString("ID"), app().getMemberID());
        assertEquals("微信小李|2|" + openid + ".jpeg", member.getString("Nickname") + "|" + member.getInt("Sex") + "|" + member.getString("Photo"));
        // The avatar in the server's farmftp directory must equal the WeChat picture byte for
        // byte.
        try (InputStream in = new URL("http://" + HttpGetBack.farmurl + "/farmftp/" + openid + ".jpeg").openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/wx.png").toPath()), in.readAllBytes());
        }
        assertEquals(openid + "android", JPushInterface.standInAlias());
        assertEquals("微信小李", text(Robolectric.setupActivity(MineActivity.class), R.id.txt_name));

        // A second WeChat login after clearing the member must find the same member instead of
        // registering a new one.
        app().setMemberID("");
        Activity again = Robolectric.setupActivity(LoginActivity.class);
        click(again, R.id.login_wx);
        open(again);
        waitFor(again::isFinishing);
        assertEquals(member.getString("ID"), app().getMemberID());
        assertEquals(10, logInOnServer(openid).getInt("Integral"));   // the registration reward, once
        ShadowDialog.getLatestDialog().dismiss();   // "登录中": the system takes it away with the finished screen
    }

    @Test
    public void registerWithTheSmsCodeTheServerMade() throws Exception {
        Activity login = loginScreen();
        Activity reg = tapAndOpen(login, R.id.login_register);
        // Sends the down and up events that make one complete press of the back key.
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("点击“返回”将中断注册，确定返回?", message(dialog()));   // the back key waits for 确定
        pressDialogButton(dialog(), DialogInterface.BUTTON_POSITIVE);        // 取消
        assertFalse(reg.isFinishing());
        click(reg, R.id.txt_getcode, "请输入您的手机号,再获取验证码");
        // Ten digits are refused for not being 11.
        type(reg, R.id.edit_phone, "1370000000");
        click(reg, R.id.txt_getcode, "请输入11位手机号");
        String mobile = "1370000000" + (++phones);
        type(reg, R.id.edit_phone, mobile);
        click(reg, R.id.txt_getcode, "短信验证码已下发至您的手机请注意查收");
        // The button counts down its label, showing for example 59s; the pattern accepts anything
        // from 50s to 59s.
        waitFor(() -> text(reg, R.id.txt_getcode).matches("5\\ds"));
        assertFalse(reg.findViewById(R.id.txt_getcode).isEnabled());

        click(reg, R.id.btn_reg, "请输入密码");
        type(reg, R.id.edit_pwd, "abc123");
        click(reg, R.id.btn_reg, "请输入校验码");
        // The code is read from the server, which made it when the SMS was requested.
        type(reg, R.id.edit_check, server.validateCode(mobile));
        click(reg, R.id.btn_reg);
        waitFor(reg::isFinishing);
        // After registering, the app opens AddAddressActivity with action default, so the member
        // enters a first delivery address.
        Intent address = nextStarted(reg);
        assertEquals(AddAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("default", address.getStringExtra("action"));
        assertEquals("注册成功,请填写默认收货地址", ShadowToast.getTextOfLatestToast());
        // The login screen closes too, so going back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals(mobile, app().getMobile());
        assertFalse(app().getMemberID().isEmpty());
        assertEquals(HttpGetBack.MD5Util.MD5("abc123"), savedPwd(saved()));
    }

    @Test
    public void resetAForgottenPasswordBySmsCode() throws Exception {
        String mobile = newMember();
        Activity login = loginScreen();
        Activity check = tapAndOpen(login, R.id.login_getpwd);
        // Seven digits are refused.
        type(check, R.id.edit_num, "1380013");
        click(check, R.id.btn_getcheck, "请输入11位 手机号码");
        type(check, R.id.edit_num, mobile);
        click(check, R.id.btn_getcheck);
        AlertDialog sent = dialog();
        assertEquals("我们已发送验证短信到" + mobile + "请注意查收", message(sent));
        // This alert's negative button is the one that moves on to the password screen.
        pressDialogButton(sent, DialogInterface.BUTTON_NEGATIVE);
        Activity pass = open(check);

        // Fills two fields in one call; the repeated password differs by one character.
        type(pass, R.id.edit_pwd1, "654321", R.id.edit_recommend1, "65432");
        click(pass, R.id.btn_register1, "两次输入的密码不一样");
        type(pass, R.id.edit_recommend1, "654321");
        click(pass, R.id.btn_register1, "请输入校验码");
        // Appending a digit makes the code wrong while keeping it non-empty.
        type(pass, R.id.edit_check1, server.validateCode(mobile) + "9");
        click(pass, R.id.btn_register1, "验证码错误");
        type(pass, R.id.edit_check1, server.validateCode(mobile));
        click(pass, R.id.btn_register1, "密码修改成功");
        assertTrue(pass.isFinishing());
        // Code 0 from the server means the new password now logs in.
        assertEquals("0", login(mobile, "654321").getString("code"));
    }

    @Test
    public void changeThePasswordWhileLoggedIn() throws Exception {
        String mobile = newMember();
        Activity mine = mine(mobile);
        tap(mine, R.id.layout_mine_account);
        Activity change = open(mine);
        // Each row holds the old, new and repeated password and the toast expected. The rows run
        // in the order the screen checks, and the fifth row reuses the old password as the new
        // one.
        String[][] steps = {{"", "", "", "请输入旧密码"}, {"123456", "", "", "请输入密码"}, {"123456", "abcdef", "", "请再次输入密码"},
                {"123456", "abcdef", "abcdeg", "两次输入的密码不一致,请重新输入"}, {"123456", "123456", "123456", "新密码和就密码相同"},
                {"123456", "abcdef", "abcdef", "修改密码成功,请重新登录"}};
        for (String[] s : steps) {
            type(change, R.id.old_pwd, s[0], R.id.set_newpwd, s[1], R.id.sure_pwd, s[2]);
            click(change, R.id.btn_send, s[3]);
        }
        assertTrue(change.isFinishing());
        // The changed password must now log in on the server.
        assertEquals("0", login(mobile, "abcdef").getString("code"));
    }

    @Test
    public void editTheProfileWithTheBirthdayFromThePicker() throws Exception {
        String mobile = newMember();
        Activity mine = mine(mobile);
        tap(mine, R.id.image_face);
        // Keeps the result request so that an answer can be sent back to the personal centre at
        // the end.
        IntentForResult opened = shadowOf(mine).peekNextStartedActivityForResult();
        Activity person = open(mine);
        // An empty nickname is refused first, then a ten-digit phone.
        type(person, R.id.edit_nickname, "");
        click(person, R.id.button_ok, "请填写您的昵称");
        type(person, R.id.edit_nickname, "阿花", R.id.edit_phone, "1380013800");
        click(person, R.id.button_ok, "请正确填写您的手机号");
        type(person, R.id.edit_phone, mobile);
        click(person, R.id.radioMale);
        click(person, R.id.relayout_birthday);
        // The birthday picker is the DatePickerDialog, whose wheels are set directly: year index
        // 95 is 1900 + 95 = 1995, month index 4 prints as 05 and day index 19 prints as 20.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1995 - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(19);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1995-05-20", text(person, R.id.tv_birthday));

        click(person, R.id.button_ok, "更新资料成功~");
        assertTrue(person.isFinishing());
        JSONObject member = logInOnServer(mobile);
        assertEquals("阿花", member.getString("Nickname"));
        // Choosing radioMale is stored as sex 1.
        assertEquals(1, member.getInt("Sex"));
        assertEquals("1995-05-20", member.getString("Birthday"));
        // Once the result comes back, the personal centre must show the new nickname.
        shadowOf(mine).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("阿花", text(mine, R.id.txt_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start command runs the app
    public void changeTheAvatarFromTheGalleryThroughFtp() throws Exception {
        String mobile = newMember();
        Activity mine = mine(mobile);
        tap(mine, R.id.image_face);
        Activity person = open(mine);
        click(person, R.id.image_face);
        // Item 1 of the choice list is the gallery, which asks for ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(person.getCacheDir(), "picked.jpg");
        // The picked picture is a plain red 320 by 320 JPEG, so its colour can be found again in
        // the blurred header.
        BufferedImage red = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = red.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 320, 320);
        ImageIO.write(red, "jpg", picture);
        shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app then asks for a crop of the same file.
        IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture.getPath(), crop.intent.getData().getPath());
        // The crop answers with the bitmap in the data extra.
        shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));

        click(person, R.id.button_ok, "更新资料成功~");
        String photo = logInOnServer(mobile).getString("Photo");
        // The uploaded name is An_Head followed by 14 digits and .jpg.
        assertTrue(photo.matches("An_Head\\d{14}\\.jpg"));
        String url = "http://" + HttpGetBack.farmurl + "/farmftp/" + photo;
        try (InputStream in = new URL(url).openStream()) {
            // The uploaded bytes must match the local copy the app wrote to IMAG_PATH.
            assertArrayEquals(Files.readAllBytes(new File(BaseApplication.IMAG_PATH, photo).toPath()), in.readAllBytes());
        }
        // Leaving through menu_course and returning through menu_gps opens a fresh personal centre
        // that loads the new photo.
        tap(mine, R.id.menu_course);
        Activity main = open(mine);
        tap(main, R.id.menu_gps);
        View header = open(main).findViewById(R.id.layout);
        // Waits until the image loader's memory cache holds an entry whose key starts with the
        // photo URL and an underscore.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
        waitFor(() -> header.getBackground() instanceof BitmapDrawable);   // the blurred photo
        Bitmap blurred = ((BitmapDrawable) header.getBackground()).getBitmap();
        int centre = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // A blur keeps the centre of an all-red picture strongly red; the hex colour becomes the
        // failure message.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) < 60);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWidePhotoStillGivesTheHeaderItsBlurredBackground() throws Exception {
        String mobile = newMember();
        // The member's photo is set through the API before the app starts, and then a 640 by 160
        // PNG of that name is written where the app keeps images.
        apiAs(mobile, "member", "cmd=UpdateMember&photo=wide.png");
        Activity main = startLoggedIn(mobile);
        BufferedImage wide = new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(wide, "png", new File(BaseApplication.IMAG_PATH, "wide.png"));
        tap(main, R.id.menu_gps);
        View header = open(main).findViewById(R.id.layout);
        // Passes only if a 4:1 picture still yields a bitmap background for the header.
        waitFor(() -> header.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void theCheckCodeButtonCountsDownOnTheLabel() {
        Activity check = Robolectric.setupActivity(com.cylenor.bananatree.SetCheckActivity.class);
        type(check, R.id.edit_num, "123456");
        check.findViewById(R.id.btn_getcheck).performClick();
        // After the first second the label reads 89 seconds.
        waitFor(() -> text(check, R.id.txt_reget).equals("89秒后重新获取"));
        // Idling 90 seconds of main-looper time runs out the countdown, after which the label
        // returns to its reget text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
        waitFor(() -> text(check, R.id.txt_reget).equals("重新获取验证码"));
    }

    @Test
    public void personalCentreShowsTheMemberAndOpensEachEntry() throws Exception {
        Activity out = mine(null);
        assertTrue(texts(out).contains("您还未登录,请登录"));
        // Every one of these entries needs a member, so while logged out each opens LoginActivity.
        int[] guarded = {R.id.order, R.id.waitpay, R.id.waitget, R.id.layout_mine_order, R.id.layout_mine_comment,
                R.id.layout_mine_address, R.id.layout_mine_account, R.id.layout_mine_message, R.id.layout_aftermarket,
                R.id.layout_mine_collection, R.id.image_face, R.id.relayout_pp, R.id.user_name};
        for (int id : guarded) {
            tap(out, id);
            assertEquals(LoginActivity.class.getName(), nextStartedClassName(out));
        }

        String mobile = newMember();
        // The nickname is URL-encoded because it travels in the query string.
        apiAs(mobile, "member", "cmd=UpdateMember&nickname=" + URLEncoder.encode("小李", "UTF-8"));
        String address = apiAs(mobile, "member", "cmd=AddAddress&ReceiveName=a&ReceiveMobile=" + mobile + "&ReceiveDetailAddress=b")
                .getString("data");
        // The same order is placed twice; the first stays as placed and the second is moved to
        // state 20, so each is counted under a different badge.
        String order = "cmd=AddOrder&PayType=1&ReceiveID=" + address + "&OrderProduct="
                + URLEncoder.encode("[{\"GoodsID\":3,\"GoodsNum\":1}]", "UTF-8");
        apiAs(mobile, "shopping", order);
        server.setOrderState(apiAs(mobile, "shopping", order).getJSONObject("data").getString("OrderID"), 20);

        Activity mine = mine(mobile);
        // The badges appear only after the counts arrive from the server.
        waitFor(() -> mine.findViewById(R.id.msgnum1).isShown() && mine.findViewById(R.id.msgnum2).isShown());
        assertEquals("1", text(mine, R.id.msgnum1));
        assertEquals("1", text(mine, R.id.msgnum2));
        assertFalse(mine.findViewById(R.id.msgnum3).isShown());
        assertEquals("小李", text(mine, R.id.txt_name));
        assertFalse(texts(mine).contains("您还未登录,请登录"));
        // Pairs each entry with the screen its tap must start; with a member logged in, none of
        // them leads to LoginActivity.
        Object[][] entries = {{R.id.order, MyNewOrderActivity.class}, {R.id.waitpay, MyNewOrderActivity.class},
                {R.id.waitget, MyNewOrderActivity.class}, {R.id.layout_mine_order, MyNewOrderActivity.class},
                {R.id.layout_mine_comment, MyCommentActivity.class}, {R.id.layout_mine_address, AddressActivity.class},
                {R.id.address, AddressActivity.class}, {R.id.layout_mine_account, ChangePwdActivity.class},
                {R.id.layout_mine_message, MyPushMessage.class}, {R.id.layout_aftermarket, AfterSalesActivity.class},
                {R.id.layout_mine_collection, MyCollection.class}, {R.id.layout_mine_freeback, MyFreeBackActivity.class},
                {R.id.image_face, PersonActivity.class}, {R.id.txtmine_login, SetActivity.class}};
        for (Object[] e : entries) {
            tap(mine, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), nextStartedClassName(mine));
        }
    }

    /** Settings, from the personal centre of a member (or of nobody). */
    private Activity settings(String mobile) throws Exception {
        Activity mine = mine(mobile);
        // The settings entry must be visible with or without a member, since every settings test
        // opens from it.
        assertTrue(mine.findViewById(R.id.txtmine_login).isShown());
        return tapAndOpen(mine, R.id.txtmine_login);
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        String mobile = newMember();
        Activity set = settings(mobile);
        assertEquals(mobile + "android", JPushInterface.standInAlias());
        click(set, R.id.layout_exit);
        AlertDialog ask = dialog();
        assertEquals("确定要退出程序吗?", message(ask));
        // In this alert the negative button confirms leaving.
        pressDialogButton(ask, DialogInterface.BUTTON_NEGATIVE);
        // Logging out clears the push alias, the member, the token and the saved login file, then
        // sends the user to LoginActivity.
        assertEquals("", JPushInterface.standInAlias());
        assertEquals("", app().getMemberID());
        assertEquals("", app().getMytoken());
        assertFalse(saved().exists());
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void clearTheImageCache() throws Exception {
        // A 2 KB file in the cache directory makes the shown size non-zero.
        Files.write(new File(app().getCacheDir(), "img").toPath(), new byte[2048]);
        Activity set = settings(null);
        assertNotEquals("0B", text(set, R.id.txt_cache));
        click(set, R.id.layout_cache, "图片缓存清理完成");
        assertEquals(0, app().getCacheDir().list().length);
        // A freshly created settings screen measures the cache again and shows 0B.
        assertEquals("0B", text(Robolectric.setupActivity(SetActivity.class), R.id.txt_cache));
    }

    @Test
    public void checkForAnUpdateAndDownloadIt() throws Exception {
        Activity set = settings(null);
        click(set, R.id.layout_check);
        AlertDialog offer = dialog();
        assertEquals("有最新的软件包，是否下载安装？", message(offer));
        pressDialogButton(offer, DialogInterface.BUTTON_POSITIVE);
        // The package downloads in the background, so the install intent appears only later.
        waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        Intent install = nextStarted(set);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is given a view intent for the downloaded file, whose content must equal
        // what the server sent.
        assertEquals("placeholder app.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void readAboutUs() throws Exception {
        Activity set = settings(null);
        Activity about = tapAndOpen(set, R.id.layout_about);
        assertEquals(AboutUsActivity.class, about.getClass());
        // The version text must appear on the page.
        assertTrue(texts(about).contains("1.0"));
    }

    @Test
    public void wrongPasswordsAreRefusedAndNotSaved() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.lgoin_accounts, "13800138000", R.id.login_password, "654321");
        // A refused login leaves no member and writes no saved file.
        click(login, R.id.btn_login, "用户名或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", app().getMemberID());
        assertFalse(saved().exists());

        Activity mine = mine(newMember());
        tap(mine, R.id.layout_mine_account);
        Activity change = open(mine);
        // 111111 is not the new member's password, so the server refuses the change and the screen
        // stays open.
        type(change, R.id.old_pwd, "111111", R.id.set_newpwd, "abcdef", R.id.sure_pwd, "abcdef");
        click(change, R.id.btn_send, "原密码错误");
        assertFalse(change.isFinishing());
    }

    @Test
    public void registerRefusesAUsedPhoneAndAWrongCode() throws Exception {
        Activity login = loginScreen();
        Activity reg = tapAndOpen(login, R.id.login_register);
        // This number is already a member, the same one the password login test uses.
        type(reg, R.id.edit_phone, "13800138000");
        click(reg, R.id.txt_getcode, "您的手机已经被注册过了,谢谢");
        String mobile = "1370000000" + (++phones);
        type(reg, R.id.edit_phone, mobile);
        click(reg, R.id.txt_getcode, "短信验证码已下发至您的手机请注意查收");
        type(reg, R.id.edit_pwd, "abc123", R.id.edit_check, server.validateCode(mobile) + "9");
        click(reg, R.id.btn_reg, "验证码错误");
        assertFalse(reg.isFinishing());
        // checkMobile answering 0 shows the wrong code made no member.
        assertEquals("0", api("member", "cmd=checkMobile&mobile=" + mobile).getString("data"));

        // The member is made, then the network fails before the login that follows it.
        type(reg, R.id.edit_check, server.validateCode(mobile));
        click(reg, R.id.btn_reg);
        String host = HttpGetBack.farmurl;
        try {
            // Polls up to 500 times with 20 ms sleeps, about 10 s, until the server reports the
            // number taken, meaning the member now exists.
            for (int i = 0; i < 500 && api("member", "cmd=checkMobile&mobile=" + mobile).getString("data").equals("0"); i++) {
                Thread.sleep(20);
            }
            // Port 1 on localhost makes the login that follows registration fail to connect.
            HttpGetBack.farmurl = "localhost:1";
            waitForToast("网络连接失败,请重试");
        } finally {
            // Restored even when the wait fails, so later tests reach the server again.
            HttpGetBack.farmurl = host;
        }
        // The registration screen still closes, but no member is logged in.
        assertTrue(reg.isFinishing());
        assertEquals("", app().getMemberID());
    }

    @Test
    public void anExpiredTokenSendsTheMemberToLogInAgain() throws Exception {
        String mobile = newMember();
        Activity main = startLoggedIn(mobile);
        // A token the server does not know makes the next member request answer with a login
        // timeout.
        app().setMytoken("expired");
        Activity orders = tapAndOpen(main, R.id.vip_card);
        waitForToast("登录超时,请重新登录");
        IntentForResult again = shadowOf(orders).getNextStartedActivityForResult();
        // The orders screen asks for LoginActivity with request code 10.
        assertEquals(10, again.requestCode);

        tap(main, R.id.menu_gps);
        Activity mine = open(main);
        tap(mine, R.id.layout_mine_account);
        Activity change = open(mine);
        type(change, R.id.old_pwd, "123456", R.id.set_newpwd, "abcdef", R.id.sure_pwd, "abcdef");
        // Clearing toasts keeps the earlier timeout toast from satisfying the wait that follows.
        ShadowToast.reset();
        click(change, R.id.btn_send, "登录超时,请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(change));

        // Starts LoginActivity with the intent the orders screen sent, to check that it answers
        // WEIXIN_LOGIN_SUCCESS and stores the server's new token.
        Activity login = Robolectric.buildActivity(LoginActivity.class, again.intent).setup().get();
        type(login, R.id.lgoin_accounts, mobile, R.id.login_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals(LoginActivity.WEIXIN_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertEquals(logInOnServer(mobile).getString("Token"), app().getMytoken());
    }
}
