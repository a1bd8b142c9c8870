/*
 * Robolectric tests that drive the points, blessing-text, message, push and feedback screens
 * against a test server. They check both what the screens show and what the server holds
 * afterwards. Each test builds its own state through the server API, mostly for a fresh member,
 * before it starts a screen. It then walks the screens with taps, and waits wherever a screen
 * loads over the network. The private helpers at the top place orders, count list rows and
 * simulate a pull-up. The helpers at the bottom pick a blessing type and pass an activity result
 * back by hand.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.IntegralActivity;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.suystore.MineActivity;
import com.cylenor.suystore.MyPushMessage;
import com.cylenor.suystore.SystemMessageActivity;
import com.cylenor.suystore.ThingActivity;
import com.cylenor.suystore.VipActivity;
import com.cylenor.suystore.WaitOrderActivity;
import com.cylenor.suystore.WishActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J53 to J59: daily sign-in, points history and goods, blessing texts, messages, push and feedback. */
public class PointsMessagesTest extends JobTest {

    /**
     * Places an order for `num` of `goodsId` and returns its OrderID. A delivery address is added
     * first, and its returned `data` becomes ReceiveID. The goods line is URL-encoded JSON,
     * because it travels inside a form-style query. `saleType` is passed as GoodsSaleType, and the
     * points-history test places a points-goods order with 1.
     */
    private static String order(String mobile, int goodsId, int num, int saleType) throws Exception {
        String address = apiAs(mobile, "member", "cmd=AddAddress&ReceiveName=Li&ReceiveMobile=" + mobile
                + "&ReceiveRegionName=%E5%8D%97%E5%B1%B1%E5%8C%BA&ReceiveDetailAddress=1").getString("data");
        // URL-encodes a JSON array with one object, such as [{"GoodsID":3,"GoodsNum":2}].
        String items = java.net.URLEncoder.encode("[{\"GoodsID\":" + goodsId + ",\"GoodsNum\":" + num + "}]", "UTF-8");
        return apiAs(mobile, "shopping", "cmd=AddOrder&ReceiveID=" + address + "&PayType=2&GoodsSaleType=" + saleType
                + "&OrderProduct=" + items).getJSONObject("data").getString("OrderID");
    }

    /**
     * Counts data rows only. The pull-to-refresh list wraps its adapter in a
     * HeaderViewListAdapter, so this unwraps it to leave out header and footer rows.
     */
    private static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps row `index` of a pull-to-refresh list, past its header. */
    private static Activity tapRow(Activity screen, int id, int index) {
        // After the tap, `open` returns the screen that the tap started.
        tapListRow(listView(screen, id), index);
        return open(screen);
    }

    /** Scrolls a list to its end and drags it up, as a user loads the next page. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Scrolls half a screen at a time until nothing is left below. The drag then starts at the
        // list's end, where the pull-up can take over.
        while (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // Touches 10 px above the bottom edge, in the middle of the width.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each drag the finger 600 px upward over 100 ms. The final UP lands at
        // y - 600 at 200 ms, so the gesture ends where the last move left it.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The 我的 tab; its entries let a tap through only 500 ms after the last one. */
    private static Activity mine(Activity main) throws InterruptedException {
        Activity mine = tapAndOpen(main, R.id.menu_gps);
        // Sleeps 600 ms, which is longer than the 500 ms tap guard, so the first tap a caller
        // makes on a 我的 entry is not swallowed.
        Thread.sleep(600);
        return mine;
    }

    /**
     * A fresh member starts with the 10 registration points, so one sign-in worth 5 brings the
     * total to 15. A second tap the same day only toasts, and the points stay the same.
     */
    @Test
    public void signInOnTheHomeScreenGivesPointsOnceADay() throws Exception {
        String mobile = newMember();
        Activity main = startLoggedIn(mobile);
        TextView sign = main.findViewById(R.id.tv_sign);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        waitFor(() -> "已签到".equals(sign.getText().toString()));
        assertEquals("签到成功,获得5积分", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isEnabled());
        sign.performClick();
        assertEquals("每天只能签到一次", ShadowToast.getTextOfLatestToast());
        assertEquals("15", apiAs(mobile, "member", "cmd=GetIntegralList&pagesize=20&page=1").getJSONObject("data").getString("total"));

        // A logged-in member sees the points total on the sign-in screen, and the login prompt is
        // hidden.
        Activity signScreen = tapAndOpen(main, R.id.vip_collect);
        assertEquals(View.VISIBLE, signScreen.findViewById(R.id.sign_allpoint).getVisibility());
        assertEquals(View.GONE, signScreen.findViewById(R.id.txt_login).getVisibility());

        // The next start of the app the same day: the server says it is done.
        TextView again = startLoggedIn(mobile).findViewById(R.id.tv_sign);
        assertEquals("已签到", again.getText().toString());
        assertFalse(again.isEnabled());
    }

    /**
     * Without a login, both the sign-in button and the sign-in screen lead to the login screen.
     * The sign-in screen hides the total and shows the prompt.
     */
    @Test
    public void signingInNeedsALogin() {
        Activity main = startWithoutLogin();
        assertEquals(LoginActivity.class, tapAndOpen(main, R.id.tv_sign).getClass());
        assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
        Activity signScreen = tapAndOpen(main, R.id.vip_collect);
        assertEquals(View.GONE, signScreen.findViewById(R.id.sign_allpoint).getVisibility());
        assertEquals(View.VISIBLE, signScreen.findViewById(R.id.txt_login).getVisibility());
        assertEquals(LoginActivity.class, tapAndOpen(signScreen, R.id.layout_sign).getClass());
    }

    /**
     * The total is worked out from the rows: 10 for registering + 208 for the received order + 5
     * for signing in - 200 for the mug = 23. The regex requires rows newest first, each as
     * type|date|earned-or-paid|amount.
     */
    @Test
    public void pointsHistoryShowsTheTotalAndEachRowAsEarnedOrPaid() throws Exception {
        String mobile = newMember();
        server.setOrderState(order(mobile, 3, 2, 0), 40);       // 2 x 99 + 10 freight: 208 points on receipt
        order(mobile, 7, 1, 1);                                  // the mug, for 200 points
        apiAs(mobile, "member", "cmd=AddSignIn");
        Activity main = startLoggedIn(mobile);
        Activity person = tapAndOpen(mine(main), R.id.image_face);
        Activity points = tapAndOpen(person, R.id.relayout_vip);
        assertEquals(IntegralActivity.class, points.getClass());
        // 注册 is the oldest row, so the list has loaded in full once it appears.
        waitFor(() -> texts(points).contains("注册"));
        assertEquals("23", text(points, R.id.tv_integral));
        String shown = texts(points);
        assertTrue(shown, shown.matches(".*签到\\|[-0-9]+\\|获得\\|5\\|.*积分兑换\\|[-0-9]+\\|支付\\|200\\|"
                + ".*购物\\|[-0-9]+\\|获得\\|208\\|.*注册\\|[-0-9]+\\|获得\\|10\\|.*"));
    }

    /**
     * Each addIntegral call here adds 2 points, so the total is 10 + 22 × 2 = 54. That gives 23
     * rows. The first page shows 20, and the pull-up fetches the last 3.
     */
    @Test
    public void pointsHistoryPagesOnPullUp() throws Exception {
        String mobile = newMember();
        for (int i = 0; i < 22; i++) {
            apiAs(mobile, "member", "cmd=addIntegral&IntegralType=2");
        }
        Activity main = startLoggedIn(mobile);
        Activity points = tapAndOpen(tapAndOpen(mine(main), R.id.image_face), R.id.relayout_vip);
        ListView list = listView(points, R.id.lv_integral);
        waitFor(() -> count(list) == 20);
        assertEquals("54", text(points, R.id.tv_integral));
        PullToRefreshListView pull = points.findViewById(R.id.lv_integral);
        pullUp(pull);
        // Waits for both conditions, because the rows can arrive before the pull's refresh state
        // is reset.
        waitFor(() -> count(list) == 23 && !pull.isRefreshing());
    }

    /**
     * The home screen's more-button opens the points goods list. Each row reads
     * name|points|reference price. The first row opens the goods page, where the points price and
     * the mybom3 bar are visible.
     */
    @Test
    public void pointsGoodsOpenFromTheHomeScreen() throws Exception {
        Activity main = startLoggedIn(newMember());
        Activity goods = tapAndOpen(main, R.id.btn_jifen_more);
        assertEquals("积分兑换", text(goods, R.id.mytitle));
        waitFor(() -> texts(goods).contains("积分兑换马克杯|200积分|市场参考价：39.0元|"));
        Activity thing = tapRow(goods, R.id.lv_commodity, 0);
        assertEquals(ThingActivity.class, thing.getClass());
        waitFor(() -> "200积分".equals(text(thing, R.id.tv_vip_nums)));
        assertEquals(View.VISIBLE, thing.findViewById(R.id.mybom3).getVisibility());
    }

    @Test
    public void thePointsMallListsGoodsPagesAndOpensTheOneTapped() throws Exception {
        Activity mall = Robolectric.setupActivity(VipActivity.class);
        ListView list = listView(mall, R.id.lv_commodity);
        // Waits until rows exist and the loading layout has hidden, so `shown` is taken from the
        // finished first page.
        waitFor(() -> count(list) > 0 && !visible(mall, R.id.load_layout));
        int shown = count(list);
        PullToRefreshListView pull = mall.findViewById(R.id.lv_commodity);
        pullUp(pull);
        waitFor(() -> !pull.isRefreshing());
        // The count is unchanged, so the pull-up added no rows to those shown.
        assertEquals(shown, count(list));
        tapListRow(list, 0);
        // The first row's GoodsID extra must equal the ID of the first item on API page 1, with
        // page size 20.
        assertEquals(api("goods", "cmd=GetGoodsList&pagesize=20&page=1").getJSONArray("data").getJSONObject(0).getString("ID"),
                nextStarted(mall).getStringExtra("GoodsID"));
    }

    /**
     * Points to an unreachable server so every request fails. The pull must still stop refreshing.
     * A points mall opened then must toast the failure and hide its loading layout.
     */
    @Test
    public void aFailedLoadEndsThePullAndSaysSo() throws Exception {
        Activity points = tapAndOpen(tapAndOpen(mine(startLoggedIn(newMember())), R.id.image_face), R.id.relayout_vip);
        waitFor(() -> count(listView(points, R.id.lv_integral)) > 0);
        String server = HttpGetBack.farmurl;
        // Port 1 on localhost is used because nothing listens there, so the connection fails at
        // once.
        HttpGetBack.farmurl = "localhost:1";   // nothing answers there
        try {
            PullToRefreshListView pull = points.findViewById(R.id.lv_integral);
            pullUp(pull);
            waitFor(() -> !pull.isRefreshing());
            Activity mall = Robolectric.setupActivity(VipActivity.class);
            waitForToast("网络连接失败,请重试");
            assertFalse(visible(mall, R.id.load_layout));
        } finally {
            // Restored in `finally` because the field is static, and later tests would otherwise
            // keep talking to the dead address.
            HttpGetBack.farmurl = server;
        }
    }

    @Test
    public void blessingsKeepTheirRowsOnAPullUpAndATypeThenShowsOnlyItsOwn() throws Exception {
        Activity wish = Robolectric.setupActivity(WishActivity.class);
        ListView list = listView(wish, R.id.lv_commodity);
        waitFor(() -> count(list) == 4);
        PullToRefreshListView pull = wish.findViewById(R.id.lv_commodity);
        pullUp(pull);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(4, count(list));   // the second page is empty
        // pickType runs inside waitFor because the type sheet fills only after its types load.
        // Until then pickType closes the sheet and returns false, so it is retried.
        waitFor(() -> pickType(wish, "爱情"));
        waitFor(() -> count(list) == 2);
    }

    /**
     * This test follows one blessing text through several screens: goods page, confirm screen,
     * blessing list, filtered by 爱情, second row, detail, select. Each result is handed back by
     * `back`. The confirm screen's remark then holds the text, and the placed order stores it with
     * BlessID 4.
     */
    @Test
    public void aBlessingTextChosenByTypeGoesBackIntoTheOrder() throws Exception {
        String mobile = newMember();
        // Adds an address before the purchase, so the confirm screen has one to use.
        apiAs(mobile, "member", "cmd=AddAddress&ReceiveName=Li&ReceiveMobile=" + mobile + "&ReceiveDetailAddress=1");
        startLoggedIn(mobile);
        Activity thing = Robolectric.buildActivity(ThingActivity.class, new Intent().putExtra("GoodsID", "3")
                .putExtra("type", "1")).setup().get();
        waitFor(() -> texts(thing).contains("红玫瑰花束"));
        Activity sure = tapAndOpen(thing, R.id.txt_buy);
        Activity wish = tapAndOpen(sure, R.id.edit_remark);
        ListView list = listView(wish, R.id.lv_commodity);
        waitFor(() -> count(list) == 4);
        waitFor(() -> pickType(wish, "爱情"));
        waitFor(() -> count(list) == 2);
        Activity detail = tapRow(wish, R.id.lv_commodity, 1);
        assertEquals("执子之手,与子偕老。", text(detail, R.id.tv_wish_content));
        detail.findViewById(R.id.btn_select_wish).performClick();
        back(detail, wish);
        back(wish, sure);
        assertEquals("执子之手,与子偕老。", text(sure, R.id.edit_remark));
        sure.findViewById(R.id.btn_sure).performClick();
        // Placing the order finishes the confirm screen. The order list's first entry is then this
        // order.
        waitFor(sure::isFinishing);   // placed, then to the order screen unpaid
        JSONObject placed = apiAs(mobile, "shopping", "cmd=getOrderList&pagesize=10&page=1").getJSONObject("data")
                .getJSONArray("orders").getJSONObject(0);
        assertEquals("4", placed.getString("BlessID"));
        assertEquals("执子之手,与子偕老。", placed.getString("Remark"));
    }

    /**
     * The order-placed message and the registration welcome message are listed, with the order
     * message first. The order message opens the unpaid order with its OrderID. The system message
     * opens its own screen with the full text.
     */
    @Test
    public void myMessagesListBothKindsAndOpenEach() throws Exception {
        String mobile = newMember();
        String orderId = order(mobile, 3, 1, 0);
        Activity messages = tapAndOpen(mine(startLoggedIn(mobile)), R.id.layout_mine_message);
        ListView list = listView(messages, R.id.list_comment);
        waitFor(() -> count(list) == 2);
        assertTrue(texts(messages).matches(".*订单消息\\|[-0-9: ]+\\|您的订单\\d+已提交\\|.*系统消息\\|[-0-9: ]+\\|欢迎注册,赠送您10积分\\|.*"));
        Activity order = tapRow(messages, R.id.list_comment, 0);
        assertEquals(WaitOrderActivity.class, order.getClass());
        assertEquals(orderId, order.getIntent().getStringExtra("OrderID"));
        waitFor(() -> texts(order).contains("红玫瑰花束"));
        Activity system = tapRow(messages, R.id.list_comment, 1);
        assertEquals(SystemMessageActivity.class, system.getClass());
        assertEquals("欢迎注册,赠送您10积分", text(system, R.id.tv_message));
    }

    /**
     * A delivered push shows the home tab's red dot. The dot stays on the 我的 screen until the
     * messages screen has been opened. When 我的 comes back to the front, both dots are hidden.
     */
    @Test
    public void aPushedMessageShowsTheRedDotUntilTheMessagesAreRead() throws Exception {
        Activity main = startLoggedIn(newMember());
        View dot = main.findViewById(R.id.push_msgnum);
        assertEquals(View.GONE, dot.getVisibility());
        // Delivers a push with an alert text and empty JSON extras to the running home screen.
        JPushInterface.standInDeliver(main, "您的订单已发货", "{}");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.menu_gps).performClick();
        // Builds MineActivity from the Intent the tab click started. The controller can then drive
        // its lifecycle later.
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class,
                nextStarted(main)).setup();
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.mime_push_msgnum).getVisibility());
        assertEquals(MyPushMessage.class, tapEntryAndOpen(mine.get(), R.id.layout_mine_message).getClass());
        // Replays the lifecycle of coming back from the messages screen, which is when the dots
        // are re-checked.
        mine.pause().stop().restart().start().resume();
        assertEquals(View.GONE, mine.get().findViewById(R.id.mime_push_msgnum).getVisibility());
        assertEquals(View.GONE, mine.get().findViewById(R.id.push_msgnum).getVisibility());
        // The messages and order counts asked for come back (their progress dialogs close) before the test ends.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
    }

    /**
     * The counter shows what is left of 120. After 119 characters, one more insert reaches the
     * limit. The second insert is dropped, leaving 120 characters and a counter of 0. Four
     * characters leave 116. Empty content and then an empty contact are rejected with toasts
     * before anything is sent.
     */
    @Test
    public void feedbackIsCheckedCountedToAtMost120AndKeptByTheServer() throws Exception {
        Activity feedback = tapAndOpen(mine(startLoggedIn(newMember())), R.id.layout_mine_freeback);
        EditText content = feedback.findViewById(R.id.et_content);
        TextView counter = feedback.findViewById(R.id.txt_num);
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        // Builds 119 copies of 好 by replacing the NUL characters of a new char array.
        content.setText(new String(new char[119]).replace('\0', '好'));
        content.setSelection(119);
        content.getText().insert(content.getSelectionStart(), "多");
        content.getText().insert(content.getSelectionStart(), "余");
        assertEquals(120, content.length());
        assertEquals("0", counter.getText().toString());
        content.setText("配送很快");
        assertEquals("116", counter.getText().toString());
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_contact, "13912345678");
        feedback.findViewById(R.id.btn_send).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(server.opinions().contains("配送很快|13912345678"));
    }

    /**
     * Spaces, & and = in the contact must reach the server as typed. The server record must show
     * the contact unsplit after the content.
     */
    @Test
    public void aFeedbackContactWithSpacesAndAmpersandsArrivesWhole() throws Exception {
        Activity feedback = tapAndOpen(mine(startLoggedIn(newMember())), R.id.layout_mine_freeback);
        type(feedback, R.id.et_content, "包装很好", R.id.et_contact, "Li & Wang a=b");
        feedback.findViewById(R.id.btn_send).performClick();
        waitFor(feedback::isFinishing);
        assertTrue(server.opinions().contains("包装很好|Li & Wang a=b"));
    }

    /**
     * With the saved login emptied, the messages screen must still start. Its progress dialogs
     * must all close, with no crash along the way.
     */
    @Test
    public void messagesOpenWhenTheSavedLoginCannotBeRead() throws Exception {
        startWithoutLogin();
        emptySavedLogin();
        Robolectric.setupActivity(MyPushMessage.class);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
    }

    /** Opens the blessing type sheet and taps the type; closes the sheet if the types have not come yet. */
    private static boolean pickType(Activity wish, String type) {
        wish.findViewById(R.id.iv_sort).performClick();
        // The sheet is taken to be the latest dialog, which the sort button just showed.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        android.view.ViewGroup items = sheet.findViewById(R.id.lLayout_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && type.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                // Returns what View.performClick reports: true only when a click listener ran.
                return items.getChildAt(i).performClick();
            }
        }
        // Closes the sheet when no row matches, so a retry does not stack sheets.
        sheet.dismiss();
        return false;
    }

    /** The screen finished: hand its result to the one that asked for it last, as the system does. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Uses the request code of the latest activity that `to` started for a result. Then it
        // delivers the finished screen's result code and data, since these tests start screens by
        // hand and the result is not routed back on its own.
        shadowOf(to).callOnActivityResult(shadowOf(to).getNextStartedActivityForResult().requestCode,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
