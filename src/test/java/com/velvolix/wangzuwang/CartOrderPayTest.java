/*
 * Drives the shop's cart, order and payment screens end to end. Each test makes a member through
 * apiAs and seeds their cart and address on the server. It then starts the app logged in and taps
 * through the goods, cart and order screens. Afterwards it reads the cart, orders and points back
 * through the API, to check that the server agrees with what the screens showed. member() must run
 * first, because it sets mobile and main, which the cart, order and points helpers and shopCar()
 * rely on.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.cylenor.application.BaseApplication;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.suystore.ShopCarActivity;
import com.cylenor.suystore.ThingActivity;
import com.cylenor.suystore.WishActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvolix.wangzuwang.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27-J36: the cart, the order and its payment, then the rules they rest on. */
public class CartOrderPayTest extends JobTest {
    /**
     * The member made by member(); every API helper in this class acts as this number.
     */
    private String mobile;
    /**
     * Home screen started logged in by member(); shopCar() taps its cart tab.
     */
    private Activity main;

    /**
     * Runs before every test, so every startActivity in the test passes through this monitor.
     */
    @Before
    public void startedScreensGetACopyOfTheirExtras() {
        // The system parcels a started screen's intent, so a list the caller clears right after stays whole.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Writing the extras into a fresh parcel and reading them back yields a new
                // Bundle, so the started intent no longer shares its list objects with the caller.
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(intent.getExtras());
                // Rewinds to the start of the written data, or readBundle would find nothing to
                // read.
                parcel.setDataPosition(0);
                // Uses the test's class loader so that parcelable app classes in the extras can be
                // rebuilt.
                intent.replaceExtras(parcel.readBundle(getClass().getClassLoader()));
                parcel.recycle();
                // Returning null does not block the start, so the screen still launches, now with
                // the copied extras.
                return null;
            }
        });
    }

    /**
     * Runs after every test, so a test that made Alipay answer paid does not pass that answer on.
     * The answer set here is the one under which an Alipay payment fails.
     */
    @After
    public void resetStandIns() {
        PayTask.standInAnswer("6001", "用户取消");
    }

    /** A fresh member, with an address if asked and the cart lines (goodsId, num, standardId, ...), logged in by the app. */
    private BaseApplication member(boolean address, String... cart) throws Exception {
        mobile = newMember();
        if (address) {
            addAddress();
        }
        for (int i = 0; i < cart.length; i += 3) {
            apiAs(mobile, "shopping", "cmd=AddShoppingCart&GoodsID=" + cart[i] + "&GoodsNum=" + cart[i + 1] + "&StandardID=" + cart[i + 2]);
        }
        // The cart is filled on the server before the app starts, so the screens load it as
        // existing data.
        main = startLoggedIn(mobile);
        return app();
    }

    /**
     * Name and region are URL-encoded because they are Chinese text placed in a query string.
     */
    private void addAddress() throws Exception {
        apiAs(mobile, "member", "cmd=addAddress&ReceiveName=" + URLEncoder.encode("李四", "UTF-8") + "&ReceiveMobile=13900000000"
                + "&ReceiveRegionName=" + URLEncoder.encode("南山区", "UTF-8") + "&ReceiveDetailAddress=A1&IsDefaultAddress=0");
    }

    /**
     * Row 0 of the server's cart is its newest line, the same order the cart screen uses.
     */
    private JSONArray cart() throws Exception {
        return apiAs(mobile, "shopping", "cmd=GetShoppingCartList").getJSONArray("data");
    }

    /**
     * The data object holds an "orders" array, newest first since tests read index 0 for the
     * latest order, and a "detail" array of order lines.
     */
    private JSONObject orders() throws Exception {
        return apiAs(mobile, "shopping", "cmd=getOrderList&page=1&pagesize=20&OrderState=").getJSONObject("data");
    }

    /**
     * The tests treat this total as the member's points balance and compare it before and after a
     * points order.
     */
    private int points() throws Exception {
        return apiAs(mobile, "member", "cmd=getIntegralList&page=1&pagesize=20").getJSONObject("data").getInt("total");
    }

    /**
     * Waits until the goods name has text, so the goods have loaded before any button is tapped.
     */
    private static Activity thing(String goodsId) {
        Activity thing = Robolectric.buildActivity(ThingActivity.class, new Intent().putExtra("GoodsID", goodsId)).setup().get();
        waitFor(() -> text(thing, R.id.goodsName).length() > 0);
        return thing;
    }

    /** Buys num of the goods now with the given button; answers the order screen once it asked for the address. */
    private static Activity buyNow(String goodsId, int num, int button) {
        Activity thing = thing(goodsId);
        for (int i = 1; i < num; i++) {
            thing.findViewById(R.id.add_thing).performClick();
        }
        thing.findViewById(button).performClick();
        return sureOrder(thing);
    }

    /**
     * The wait ends on either outcome: a name for a member who has an address, or the no-address
     * prompt for one who has none.
     */
    private static Activity sureOrder(Activity from) {
        Activity sure = open(from);
        waitFor(() -> text(sure, R.id.address_name).length() > 0 || visible(sure, R.id.no_address));
        return sure;
    }

    /** The cart tab of the home screen, its rows drawn. */
    private Activity shopCar() {
        // Ending on the empty view too lets this helper serve a cart that loads empty.
        Activity car = tapAndOpen(main, R.id.menu_foot);
        waitFor(() -> ((ListView) car.findViewById(R.id.listView_carthin)).getChildCount() > 0 || visible(car, R.id.empty_shopcar));
        return car;
    }

    /**
     * index counts child views, which matches row positions while the list sits at its top; row 0
     * is the newest line.
     */
    private static View row(Activity car, int index, int viewId) {
        return ((ListView) car.findViewById(R.id.listView_carthin)).getChildAt(index).findViewById(viewId);
    }

    /**
     * The negative button is the one that goes on with the delete in these cart dialogs, as the
     * tests that then see rows vanish show.
     */
    private static void confirm() {
        pressDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
    }

    /** Opens the order screen (WaitOrderActivity) the given one started, once it shows the order. */
    private static Activity orderScreen(Activity from) {
        // On the WeChat path the callback screen starts first, so tests open it before calling
        // this helper.
        Activity wait = openWhenStarted(from);
        waitFor(() -> text(wait, R.id.order_num).length() > 0);
        return wait;
    }

    /**
     * Clicks the first view in the latest dialog whose text contains the label; with no match,
     * items.get(0) throws and fails the test.
     */
    private static void tapSheetItem(String label) {
        ArrayList<View> items = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, label, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }

    @Test
    public void addToCartGrowsTheBadgeAndACakeNeedsASize() throws Exception {
        BaseApplication app = member(false, "5", "1", "");
        Activity thing = thing("3");
        assertEquals("1", text(thing, R.id.txt_carnum));
        thing.findViewById(R.id.add_thing).performClick();
        thing.findViewById(R.id.thing_gouwuche1).performClick();
        waitForToast(app.getString(R.string.addshopcar));
        assertEquals("3", text(thing, R.id.txt_carnum));
        assertEquals(2, cart().getJSONObject(0).getInt("GoodsNum"));

        Activity cake = thing("1");
        waitFor(() -> visible(cake, R.id.relayout_Size));
        cake.findViewById(R.id.thing_gouwuche1).performClick();
        assertEquals(app.getString(R.string.change_type), ShadowToast.getTextOfLatestToast());
        cake.findViewById(R.id.txt_buy).performClick();
        assertNull(nextStarted(cake));
        assertEquals(2, cart().length());
    }

    @Test
    public void cartShowsItsRowsAndTotalsTheSelectedOnes() throws Exception {
        BaseApplication app = member(false, "3", "2", "", "5", "1", "");
        Activity car = shopCar();
        assertTrue(texts(car).contains("红玫瑰花束") && texts(car).contains("黄油曲奇"));
        assertEquals("￥237.0", text(car, R.id.carthin_allmon));
        row(car, 0, R.id.cb).performClick();                      // the newest row: 黄油曲奇
        assertEquals("￥198.0", text(car, R.id.carthin_allmon));
        assertEquals(198f, app.getAllmoney(), 0.001);
        car.findViewById(R.id.select).performClick();             // not all selected: selects all
        assertEquals("￥237.0", text(car, R.id.carthin_allmon));
        car.findViewById(R.id.select).performClick();             // all selected: selects none
        assertEquals("￥0.0", text(car, R.id.carthin_allmon));

        JSONArray rows = cart();                                  // emptied elsewhere, then opened again
        // Both lines go in one call with comma-separated IDs. The freshly built cart screen then
        // loads an empty server cart, and the badge must read 0.
        apiAs(mobile, "shopping", "cmd=delShoppingCart&ID=" + rows.getJSONObject(0).getInt("ID") + "," + rows.getJSONObject(1).getInt("ID"));
        Activity empty = Robolectric.setupActivity(ShopCarActivity.class);
        waitFor(() -> visible(empty, R.id.empty_shopcar));
        assertEquals(View.GONE, empty.findViewById(R.id.relayout_pay).getVisibility());
        assertEquals(0, app.getiShopCarNum());
    }

    @Test
    public void changingAQuantityChangesTheServersCartTheBadgeAndTheTotal() throws Exception {
        BaseApplication app = member(false, "3", "1", "");
        Activity car = shopCar();
        row(car, 0, R.id.shopcar_ThingAdd).performClick();
        waitFor(() -> app.getiShopCarNum() == 2);
        assertEquals("2", text(car, R.id.msgnum));
        assertEquals("￥198.0", text(car, R.id.carthin_allmon));
        assertEquals(2, cart().getJSONObject(0).getInt("GoodsNum"));
        row(car, 0, R.id.shopcar_ThingSub).performClick();
        waitFor(() -> app.getiShopCarNum() == 1);
        assertEquals(1, cart().getJSONObject(0).getInt("GoodsNum"));
        row(car, 0, R.id.shopcar_ThingSub).performClick();        // at 1: asks to delete instead
        assertEquals("是否从购物车中删除红玫瑰花束?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void removingOneRowTheSelectedRowsOrAllEmptiesTheCart() throws Exception {
        BaseApplication app = member(false, "3", "1", "", "5", "2", "", "6", "1", "", "4", "1", "");
        Activity car = shopCar();
        row(car, 0, R.id.iv_delete).performClick();               // 百合花篮
        confirm();
        waitForToast("删除成功~");
        assertEquals(3, cart().length());
        assertEquals("4", text(car, R.id.msgnum));
        row(car, 0, R.id.cb).performClick();                      // keeps 生日气球套装
        car.findViewById(R.id.txt_delete).performClick();
        confirm();
        waitFor(() -> app.getiShopCarNum() == 1);
        assertEquals(1, cart().length());
        assertEquals("生日气球套装", cart().getJSONObject(0).getString("GoodsName"));

        car.findViewById(R.id.txt_deloder).performClick();
        confirm();
        waitFor(() -> app.getiShopCarNum() == 0);
        assertEquals(View.VISIBLE, car.findViewById(R.id.empty_shopcar).getVisibility());
        assertEquals(0, ((ListView) car.findViewById(R.id.listView_carthin)).getCount());
        assertEquals(0, cart().length());   // gone on the server too: reopening shows it empty
    }

    @Test
    public void afterADeleteUntickingTheOtherRowLeavesNothingToDelete() throws Exception {
        member(false, "3", "1", "", "5", "1", "");
        Activity car = shopCar();
        row(car, 0, R.id.iv_delete).performClick();
        confirm();
        waitForToast("删除成功~");
        row(car, 0, R.id.cb).performClick();
        Dialog asked = ShadowAlertDialog.getLatestAlertDialog();
        car.findViewById(R.id.txt_delete).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());   // none ticked: no question
    }

    @Test
    public void payTapsTheGuardRefusedAddNoRowsToTheOrder() throws Exception {
        member(true, "3", "1", "", "5", "1", "");
        Activity car = shopCar();
        car.findViewById(R.id.btn_pay).performClick();
        car.findViewById(R.id.btn_pay).performClick();           // within 500 ms: refused
        Thread.sleep(600);
        car.findViewById(R.id.btn_pay).performClick();
        assertEquals(2, ((ListView) sureOrder(car).findViewById(R.id.listView_pay)).getCount());
    }

    @Test
    public void aPayResultBeforeTheOrderIsPlacedIsIgnored() throws Exception {
        member(true);
        Activity sure = buyNow("3", 1, R.id.txt_buy);
        sure.sendBroadcast(new Intent("com.velvolix.banantree.WXPAYOK").putExtra("CODE", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sure.isFinishing());
        assertNull(nextStarted(sure));
    }

    @Test
    public void buyNowOpensTheOrderAndWithoutAnAddressTheMemberPicksOneAndComesBack() throws Exception {
        BaseApplication app = member(false);
        Activity sure = buyNow("3", 2, R.id.txt_buy);
        assertTrue(texts(sure).contains("红玫瑰花束") && texts(sure).contains("x2"));
        assertEquals(198f, app.getAllmoney(), 0.001);
        assertEquals("￥10", text(sure, R.id.txt_yunfei));
        assertEquals("￥208.0", text(sure, R.id.order_allmon));
        assertEquals(View.VISIBLE, sure.findViewById(R.id.no_address).getVisibility());
        sure.findViewById(R.id.btn_sure).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        sure.findViewById(R.id.no_address).performClick();
        // peekNextStartedActivity leaves the intent queued, so open() below still finds the
        // picker.
        Intent pick = shadowOf(sure).peekNextStartedActivity();
        assertEquals("back", pick.getStringExtra("SureOrder"));
        addAddress();                                             // as the picker's add screen does (J51)
        Activity picker = open(sure);
        ListView list = picker.findViewById(R.id.list_address);
        waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(picker).getResultCode());
        shadowOf(sure).receiveResult(pick, 2, shadowOf(picker).getResultIntent());
        assertEquals("李四", text(sure, R.id.address_name));
        assertEquals(View.GONE, sure.findViewById(R.id.no_address).getVisibility());
        sure.findViewById(R.id.btn_sure).performClick();
        orderScreen(sure);
        assertEquals(208f, (float) orders().getJSONArray("orders").getJSONObject(0).getDouble("TotalPrice"), 0.001);
    }

    @Test
    public void checkoutOrdersExactlyTheSelectedCartRowsWithTheirSizesFreightAndTotal() throws Exception {
        BaseApplication app = member(true, "1", "1", "2", "3", "2", "", "5", "1", "", "6", "1", "");
        Activity car = shopCar();
        row(car, 0, R.id.cb).performClick();                      // leaves 生日气球套装 out
        assertEquals("￥405.0", text(car, R.id.carthin_allmon));
        // Waits past the 500 ms pay guard so that this tap on pay is let through.
        Thread.sleep(600);
        car.findViewById(R.id.btn_pay).performClick();
        Activity sure = sureOrder(car);
        assertFalse(sure.getIntent().getBooleanExtra("isBuyNow", true));
        assertEquals(3, ((ListView) sure.findViewById(R.id.listView_pay)).getCount());
        assertTrue(texts(sure).contains("(8寸)") && !texts(sure).contains("生日气球套装"));
        assertEquals("￥15", text(sure, R.id.txt_yunfei));
        assertEquals("￥420.0", text(sure, R.id.order_allmon));
        WXAPIFactory.standInInstall(0x22000001, -2);
        sure.findViewById(R.id.relative_paytype).performClick();
        tapSheetItem("微信支付");
        sure.findViewById(R.id.btn_sure).performClick();
        openWhenStarted(sure);                                    // WeChat's callback screen
        orderScreen(sure);

        JSONObject order = orders().getJSONArray("orders").getJSONObject(0);
        assertEquals(420f, (float) order.getDouble("TotalPrice"), 0.001);
        assertEquals(15f, (float) order.getDouble("Freight"), 0.001);
        JSONArray detail = orders().getJSONArray("detail");
        // Each token is GoodsID, x, GoodsNum, then the size name glued on, so one piece of goods 1
        // in size 8寸 reads 1x18寸. Lines come back in the cart's newest-first order, without the
        // unticked one.
        String lines = "";
        for (int i = 0; i < detail.length(); i++) {
            JSONObject l = detail.getJSONObject(i);
            lines += l.getInt("GoodsID") + "x" + l.getInt("GoodsNum") + l.getString("SizeName") + "=" + l.getDouble("GoodsPrice") + " ";
        }
        assertEquals("5x1=39.0 3x2=99.0 1x18寸=168.0 ", lines);
        assertEquals(1, cart().length());
        assertEquals("生日气球套装", cart().getJSONObject(0).getString("GoodsName"));
        assertEquals(1, app.getiShopCarNum());
    }

    @Test
    public void submittingTheOrderCreatesItAndAnUnpaidAlipayOrderOpensUnpaid() throws Exception {
        member(true);
        Activity sure = buyNow("5", 1, R.id.txt_buy);
        assertEquals("李四", text(sure, R.id.address_name));
        sure.findViewById(R.id.relative_paytype).performClick();
        tapSheetItem("微信支付");
        assertEquals("微信支付", text(sure, R.id.pay_typetxt));
        sure.findViewById(R.id.relative_paytype).performClick();
        tapSheetItem("支付宝");
        assertEquals("支付宝", text(sure, R.id.pay_typetxt));

        sure.findViewById(R.id.edit_remark).performClick();
        Intent wish = nextStarted(sure);
        assertEquals(WishActivity.class.getName(), wish.getComponent().getClassName());
        // A 201-character remark, built from a zeroed char array, trips the too-long toast; the
        // second result replaces it before the retry.
        shadowOf(sure).receiveResult(wish, 200, new Intent().putExtra("Wish", new String(new char[201]).replace('\0', 'a')));
        sure.findViewById(R.id.btn_sure).performClick();
        assertEquals("备注内容过长", ShadowToast.getTextOfLatestToast());
        shadowOf(sure).receiveResult(wish, 200, new Intent().putExtra("Wish", "生日快乐").putExtra("ID", "2"));
        sure.findViewById(R.id.btn_sure).performClick();

        Activity wait = orderScreen(sure);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", wait.getIntent().getStringExtra("PayState"));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.sure_order).getVisibility());
        JSONObject order = orders().getJSONArray("orders").getJSONObject(0);
        assertEquals(order.getString("OrderNO"), text(wait, R.id.order_num));
        assertEquals("生日快乐|2|1|10|44.0", order.getString("Remark") + "|" + order.getString("BlessID") + "|"
                + order.getInt("PayType") + "|" + order.getInt("OrderState") + "|" + order.getDouble("TotalPrice"));
    }

    @Test
    public void alipayAnswersPaidAndThePaidOrderOpens() throws Exception {
        member(true);
        PayTask.standInAnswer("9000", "ok");
        Activity sure = buyNow("3", 1, R.id.txt_buy);
        sure.findViewById(R.id.btn_sure).performClick();
        Activity wait = orderScreen(sure);
        assertEquals("支付成功，赠送您109积分", ShadowToast.getTextOfLatestToast());
        assertEquals("0", wait.getIntent().getStringExtra("PayState"));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.tv_ok_order).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.sure_order).getVisibility());
    }

    @Test
    public void weChatPayReportsThroughItsCallbackScreen() throws Exception {
        member(true);
        Activity sure = buyNow("3", 1, R.id.txt_buy);
        sure.findViewById(R.id.relative_paytype).performClick();
        tapSheetItem("微信支付");
        sure.findViewById(R.id.btn_sure).performClick();
        waitForToast("当前微信版本不支持微信支付");                     // not installed

        WXAPIFactory.standInInstall(0x22000001, -2);              // the member cancels in WeChat
        sure.findViewById(R.id.btn_sure).performClick();
        Activity callback = openWhenStarted(sure);
        assertEquals(WXPayEntryActivity.class, callback.getClass());
        assertTrue(callback.isFinishing());
        Activity wait = orderScreen(sure);
        assertEquals("1", wait.getIntent().getStringExtra("PayState"));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.sure_order).getVisibility());

        WXAPIFactory.standInInstall(0x22000001, 0);               // pays from the order screen
        wait.findViewById(R.id.sure_order).performClick();
        openWhenStarted(wait);
        waitForToast("支付成功，赠送您109积分");
        assertEquals(View.VISIBLE, wait.findViewById(R.id.tv_ok_order).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.sure_order).getVisibility());
    }

    @Test
    public void pointsGoodsArePaidWithPoints() throws Exception {
        member(true);
        String address = apiAs(mobile, "member", "cmd=getAddressList&getDefault=1").getJSONArray("data").getJSONObject(0).getString("ID");
        JSONObject earned = apiAs(mobile, "shopping", "cmd=AddOrder&PayType=2&ReceiveID=" + address + "&OrderProduct="
                + URLEncoder.encode("[{\"GoodsID\":4,\"GoodsNum\":2}]", "UTF-8"));
        server.setOrderState(earned.getJSONObject("data").getString("ID"), 40);   // 268 points on receipt
        int points = points();
        Activity sure = buyNow("7", 1, R.id.txt_groupby);
        assertEquals("积分支付", text(sure, R.id.pay_typetxt));
        assertEquals("200积分", text(sure, R.id.order_allmon));
        Dialog progress = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.relative_paytype).performClick();  // no pay-type sheet
        assertSame(progress, ShadowDialog.getLatestDialog());
        sure.findViewById(R.id.btn_sure).performClick();
        orderScreen(sure);
        assertEquals("积分支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = orders().getJSONArray("orders").getJSONObject(0);
        assertEquals(4, order.getInt("PayType"));
        assertEquals(20, order.getInt("OrderState"));
        assertEquals(points - 200, points());
    }

    @Test
    public void aPointsOrderNeedsEnoughPoints() throws Exception {
        member(true);
        int points = points();
        Activity sure = buyNow("8", 1, R.id.txt_groupby);        // 300 points, more than a new member has
        assertEquals("300积分", text(sure, R.id.order_allmon));
        sure.findViewById(R.id.btn_sure).performClick();
        waitForToast("积分不足");
        assertNull(nextStarted(sure));
        assertEquals(points, points());
        assertEquals(0, orders().getJSONArray("orders").length());
    }

    @Test
    public void loggedOutMembersAreSentToLogInAndSeeAnEmptyCart() {
        Activity thing = thing("3");
        thing.findViewById(R.id.thing_gouwuche1).performClick();
        assertEquals(thing.getString(R.string.nologin), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(thing));
        thing.findViewById(R.id.txt_buy).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClassName(thing));
        Activity car = Robolectric.setupActivity(ShopCarActivity.class);
        assertEquals(View.VISIBLE, car.findViewById(R.id.empty_shopcar).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.relayout_pay).getVisibility());
    }
}
