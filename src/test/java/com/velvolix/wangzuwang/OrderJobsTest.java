/*
 * Drives the order screens end to end against the server. Each test registers a fresh member,
 * places orders over HTTP with order(), and forces them into a numeric state. It then opens
 * screens as that member and checks rows, texts and buttons against what the server returns. The
 * helpers read a list by drawing every adapter row and joining its texts. They find the tab
 * fragments the ViewPager made and replay gestures and activity results: pull-up, the login's
 * return, the camera and the crop. The tests show state 11 after a cancel, 40 after confirming
 * receipt and 41 after a return request.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.AfterSaleDetailAvtivity;
import com.cylenor.suystore.AfterSalesActivity;
import com.cylenor.suystore.ApplyActivity;
import com.cylenor.suystore.CommentOrderActivity;
import com.cylenor.suystore.CommentOrderListActivity;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.suystore.MyCommentActivity;
import com.cylenor.suystore.MyNewOrderActivity;
import com.cylenor.suystore.WaitOrderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** J37-J46: my orders by state, an order's detail and buttons, reviews and returns. */
public class OrderJobsTest extends JobTest {

    /** Orders one of each goods as the app does and moves the order to the state; answers {ID, OrderNO}. */
    private static String[] order(String mobile, int state, int... goods) throws Exception {
        // AddOrder needs an address ID in ReceiveID, so an address is added first. Its Chinese
        // values are URL-encoded as UTF-8 because api puts params into the query as given.
        String address = apiAs(mobile, "member", "cmd=AddAddress&ReceiveName=" + URLEncoder.encode("张三", "UTF-8")
                + "&ReceiveMobile=" + mobile + "&ReceiveDetailAddress=" + URLEncoder.encode("科技园1号", "UTF-8")).getString("data");
        // One line per goods id, each with quantity 1; goods 3 and 4 give
        // [{"GoodsID":3,"GoodsNum":1},{"GoodsID":4,"GoodsNum":1}], and a repeated id gives a
        // repeated line.
        JSONArray lines = new JSONArray();
        for (int g : goods) {
            lines.put(new JSONObject().put("GoodsID", g).put("GoodsNum", 1));
        }
        JSONObject o = apiAs(mobile, "shopping", "cmd=AddOrder&ReceiveID=" + address + "&PayType=1&GoodsSaleType=0"
                + "&OrderProduct=" + URLEncoder.encode(lines.toString(), "UTF-8")).getJSONObject("data");
        // State 10 leaves the order as AddOrder made it; any other state is forced on the server
        // by order number.
        if (state != 10) {
            server.setOrderState(o.getString("OrderNO"), state);
        }
        // The ID goes into server queries and intent extras; the OrderNO is what the list rows
        // show, so tests search rows by it.
        return new String[] {o.getString("ID"), o.getString("OrderNO")};
    }

    private static JSONObject onServer(String mobile, String id) throws Exception {
        // The reply's data holds "orders", "detail" (the order's lines) and "total", which is "0"
        // once the order is gone.
        return apiAs(mobile, "shopping", "cmd=getOrderList&OrderID=" + id).getJSONObject("data");
    }

    private static int state(String mobile, String id) throws Exception {
        return onServer(mobile, id).getJSONArray("orders").getJSONObject(0).getInt("OrderState");
    }

    /** Reviews line i of an order through the server, as from another phone. */
    private static void review(String mobile, String id, int i) throws Exception {
        // Line i's ID is the OrdersProductID a review attaches to; an order with fewer lines
        // throws JSONException.
        String line = onServer(mobile, id).getJSONArray("detail").getJSONObject(i).getString("ID");
        apiAs(mobile, "shopping", "cmd=AddReply&OrdersProductID=" + line + "&Score=5&ReplyContent=ok");
    }

    private static boolean onFtp(String name) {
        // Any failure, such as a missing file, counts as absent, and so does an empty body.
        try (InputStream in = new URL("http://localhost:" + server.httpPort() + "/farmftp/" + name).openStream()) {
            return in.readAllBytes().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * menu_gps is the home screen's entry to Mine; the sleep in tapEntryAndOpen keeps the click
     * guard from swallowing it.
     */
    private static Activity mine(String mobile) throws Exception { return tapEntryAndOpen(startLoggedIn(mobile), R.id.menu_gps); }

    /** Opens an order from a tab of my orders, reached by a Mine entry. */
    private static Activity detail(String mobile, int entry, int tab, String no) throws Exception {
        Activity orders = tapEntryAndOpen(mine(mobile), entry);
        // The tab's list loads asynchronously and the tab may not exist yet; rows(null) is empty,
        // so polling may begin before the fragment is made.
        waitFor(() -> rows(tab(orders, tab)).toString().contains(no));
        click(tab(orders, tab), no);
        Activity detail = open(orders);
        waitFor(() -> texts(detail).contains(no));
        return detail;
    }

    /**
     * Unlike JobTest.text, this walks the view that the adapter returns, ignores visibility and
     * keeps empty texts. TextViews "A" and "" give "A||".
     */
    private static String text(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwrapping removes the header rows, so counts and indices cover data only; tapListRow
        // adds the header count back.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts of each row, as the list's adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is drawn afresh with a null convertView, so the texts are what getView produces
        // now, not what is on screen.
        for (int i = 0; list != null && i < adapter(list).getCount(); i++) {
            rows.add(text(adapter(list).getView(i, null, list)));
        }
        return rows;
    }

    private static int index(ListView list, String text) {
        List<String> rows = rows(list);
        // Gives the first row containing the text; when none does, AssertionError fails the test.
        return rows.indexOf(rows.stream().filter(r -> r.contains(text)).findFirst().orElseThrow(AssertionError::new));
    }

    /**
     * The view is a new one from getView, so clicking its children runs the listeners the adapter
     * sets on them.
     */
    private static View row(ListView list, String text) { return adapter(list).getView(index(list, text), null, list); }

    /** Taps the row that shows the text. */
    private static void click(ListView list, String text) {
        tapListRow(list, index(list, text));
    }

    /** The list of a tab of MyNewOrderActivity, or null while the tab is not made. */
    private static ListView tab(Activity orders, int i) {
        // The tag is the one FragmentPagerAdapter gives the fragment at a position, so only tabs
        // the pager has already created are found.
        Fragment f = ((FragmentActivity) orders).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
        return f == null || f.getView() == null ? null
                : ((PullToRefreshListView) f.getView().findViewById(R.id.list_place)).getRefreshableView();
    }

    /** Pulls a list up past its end, as the user's gesture does. */
    @SuppressWarnings("unchecked")
    private static void pullUp(ListView list) throws Exception {
        // The PullToRefreshListView is taken to be the list's grandparent in the layout. Its
        // listener is read by reflection, and onPullUpToRefresh is called as the end of the
        // gesture would call it.
        PullToRefreshListView v = (PullToRefreshListView) list.getParent().getParent();
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v)).onPullUpToRefresh(v);
    }

    private static void yes() {
        // Presses OK on whichever alert dialog showed last; the test then waits on the toast of
        // the reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The next login a screen asks for. */
    private static IntentForResult login(Activity screen) {
        IntentForResult r;
        // Other screens started for a result are taken off the list and skipped until one is the
        // LoginActivity; each wait may take up to thirty seconds.
        do {
            waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            r = shadowOf(screen).getNextStartedActivityForResult();
        } while (!r.intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
        return r;
    }

    /** Answers the login a screen asked for, after the user logged in again. */
    private static void loggedIn(Activity screen, IntentForResult login) {
        // Replays the login's return with result code 10 and the login's own request code and
        // intent.
        shadowOf(screen).callOnActivityResult(login.requestCode, 10, login.intent);
        // The latest dialog after the replay is the reload's progress dialog; waiting for it to
        // close means the list has its rows.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    // ---------------------------------------------------------------- one test a job

    @Test
    public void j37MyOrdersOpenTheTabTheEntryNamesAndARowOpensItsOrderOrItsReturn() throws Exception {
        String mobile = newMember();
        // One unpaid order and one in state 42; both contain goods 6.
        String[] unpaid = order(mobile, 10, 6), back = order(mobile, 42, 6);
        Activity mine = mine(mobile);
        Activity orders = tapEntryAndOpen(mine, R.id.waitpay);
        // The waitpay entry opens the pager on its second page.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        waitFor(() -> rows(tab(orders, 1)).size() == 1);
        // The row's texts are joined by '|': order number, order time, amount and state label,
        // with the '|' escaped in the pattern.
        assertTrue(rows(tab(orders, 1)).get(0).matches(".*订单号: " + unpaid[1] + "\\|下单时间: .*\\|金额: ￥19.0\\|未付款\\|"));
        click(tab(orders, 1), unpaid[1]);
        // Only the started intent is checked; it must name WaitOrderActivity and carry the order's
        // ID as "OrderID".
        Intent detail = nextStarted(orders);
        assertEquals(WaitOrderActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid[0], detail.getStringExtra("OrderID"));

        // Tab 0 lists both orders; the row with the return label opens the after-sales progress
        // screen instead of the order detail.
        waitFor(() -> rows(tab(orders, 0)).size() == 2);
        click(tab(orders, 0), "处理退货中");
        Activity progress = open(orders);
        assertEquals(AfterSaleDetailAvtivity.class, progress.getClass());
        assertTrue(texts(progress).contains(back[1]));

        // The order entry opens page 0 and the waitget entry page 2 of the same screen.
        assertEquals(0, ((ViewPager) tapEntryAndOpen(mine, R.id.order).findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, ((ViewPager) tapEntryAndOpen(mine, R.id.waitget).findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void j38TheOlderOrderListOpensTheOrderOfARow() throws Exception {
        String mobile = newMember();
        String[] sent = order(mobile, 30, 3);
        // The vip_card entry opens the older order list, which is a plain list rather than tabs.
        Activity list = tapEntryAndOpen(startLoggedIn(mobile), R.id.vip_card);
        waitFor(() -> rows(listView(list, R.id.listView_order)).size() == 1);
        assertTrue(rows(listView(list, R.id.listView_order)).get(0).contains("已发货"));
        click(listView(list, R.id.listView_order), sent[1]);
        Activity detail = open(list);
        waitFor(() -> texts(detail).contains(sent[1]));
        // A state 30 order shows the tv_ok_order button.
        assertTrue(visible(detail, R.id.tv_ok_order));
    }

    @Test
    public void theOlderOrderListOpensWhenTheSavedLoginCannotBeRead() throws Exception {
        Activity main = startWithoutLogin();
        // The file is emptied after the start, so the list screen is what reads the empty file.
        emptySavedLogin();
        // No sleep is needed: @Before reset the click time and this is the test's first guarded
        // tap.
        Activity list = tapAndOpen(main, R.id.vip_card);
        // The list must open and show no rows rather than fail on the empty file.
        assertEquals(0, rows(listView(list, R.id.listView_order)).size());
    }

    @Test
    public void j39AnOrdersDetailShowsItsFieldsItemsAndButtons() throws Exception {
        String mobile = newMember();
        Activity detail = detail(mobile, R.id.waitpay, 1, order(mobile, 10, 5)[1]);
        // The string is also the failure message, so a failing assertion names the text that is
        // missing.
        for (String s : new String[] {mobile, "科技园1号", "支付宝", "￥5.0", "总额:￥44.0", "黄油曲奇", "数量 x1"}) {
            assertTrue(s, texts(detail).contains(s));
        }
        // An unpaid order shows only del_order and sure_order.
        assertTrue(visible(detail, R.id.del_order) && visible(detail, R.id.sure_order));
        assertFalse(visible(detail, R.id.tv_ok_order) || visible(detail, R.id.tv_tuihuo));
    }

    @Test
    public void j40CancellingAnUnpaidOrder() throws Exception {
        String mobile = newMember();
        String[] unpaid = order(mobile, 10, 6);
        Activity detail = detail(mobile, R.id.waitpay, 1, unpaid[1]);
        detail.findViewById(R.id.del_order).performClick();
        waitForToast("取消订单成功");
        // The server's record moves to 11; the screen then redraws from that reply, dropping the
        // cancel and pay buttons.
        assertEquals(11, state(mobile, unpaid[0]));
        assertTrue(texts(detail).contains("订单取消") && visible(detail, R.id.tv_tuihuo));
        assertFalse(visible(detail, R.id.del_order) || visible(detail, R.id.sure_order));
        detail.findViewById(R.id.img_back).performClick();
        // Pressing back finishes the screen with result code 10, which getResultCode reads from
        // the shadow.
        assertEquals(10, shadowOf(detail).getResultCode());
    }

    @Test
    public void j41ConfirmingReceipt() throws Exception {
        String mobile = newMember();
        String[] sent = order(mobile, 30, 6);
        Activity detail = detail(mobile, R.id.waitget, 2, sent[1]);
        // The tap goes to de2_order; afterwards tv_ok_order is hidden, tv_comment_order is shown
        // and tv_tuihuo changes its label.
        detail.findViewById(R.id.de2_order).performClick();
        waitForToast("确认收货成功");
        assertEquals(40, state(mobile, sent[0]));
        assertTrue(visible(detail, R.id.tv_comment_order) && !visible(detail, R.id.tv_ok_order));
        assertEquals("申请售后", text(detail, R.id.tv_tuihuo));
    }

    @Test
    public void j42DeletingACancelledOrder() throws Exception {
        String mobile = newMember();
        String[] cancelled = order(mobile, 11, 6);
        Activity detail = detail(mobile, R.id.order, 0, cancelled[1]);
        assertEquals("删除订单", text(detail, R.id.tv_tuihuo));
        detail.findViewById(R.id.tv_tuihuo).performClick();
        // Deleting asks first; yes() presses the dialog's positive button to send the request.
        yes();
        waitForToast("删除订单成功~");
        assertTrue(detail.isFinishing());
        // A total of "0" shows the server no longer returns the order.
        assertEquals("0", onServer(mobile, cancelled[0]).getString("total"));
    }

    @Test
    public void j43ReviewingTheGoodsOfAReceivedOrderWithAPhoto() throws Exception {
        String mobile = newMember();
        // The received order has two lines, goods 3 and 4, so the review list shows two rows.
        Activity detail = detail(mobile, R.id.order, 0, order(mobile, 40, 3, 4)[1]);
        Activity goods = tapAndOpen(detail, R.id.tv_comment_order);
        assertEquals(CommentOrderListActivity.class, goods.getClass());
        assertEquals(2, rows(listView(goods, R.id.list_comment)).size());
        // The row is drawn anew by the adapter, and its makepoint listener starts the review
        // screen from the list activity, which open then takes.
        row(listView(goods, R.id.list_comment), "红玫瑰花束").findViewById(R.id.makepoint).performClick();
        Activity review = open(goods);
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        type(review, R.id.et_content, "花很新鲜");
        review.findViewById(R.id.btn_add_picture).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        // Four bytes are enough for a file that the picker result points at; only its upload is
        // checked.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        // Replays the picker's answer on the intent btn_add_picture started, as RESULT_OK with the
        // file's Uri.
        shadowOf(review).receiveResult(nextStarted(review), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        review.findViewById(R.id.btn_submit).performClick();
        waitForToast("评价成功~");
        // After the review, the screen finishes with result code 11.
        assertEquals(11, shadowOf(review).getResultCode());
        // The member is new, so the first review row for goods 3 is this one.
        JSONObject reply = api("shopping", "cmd=getReplyByGoods&GoodsID=3&replyType=4&pagesize=20&page=1")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        assertEquals("花很新鲜", reply.getString("ReplyContent"));
        assertEquals(4, reply.getInt("Score"));
        assertTrue(onFtp(reply.getString("Image1")));
    }

    @Test
    public void j44MyReviewsListsAReviewAndDeletesIt() throws Exception {
        String mobile = newMember();
        // The review is made through the server, so the My reviews list must load it from there.
        review(mobile, order(mobile, 40, 6)[0], 0);
        Activity mycomments = tapEntryAndOpen(mine(mobile), R.id.layout_mine_comment);
        assertEquals(MyCommentActivity.class, mycomments.getClass());
        ListView list = listView(mycomments, R.id.list_comment);
        waitFor(() -> rows(list).size() == 1);
        row(list, "生日气球套装").findViewById(R.id.iv_delete).performClick();
        yes();
        waitForToast("删除评论成功~");
        // The row disappears locally, and the server's count for the member drops to 0.
        assertEquals(0, rows(list).size());
        assertEquals(0, apiAs(mobile, "shopping", "cmd=getReplybyUser&onlyImage=1&pagesize=20&page=1")
                .getJSONObject("data").getInt("total"));
    }

    @Test
    public void j45AfterSalesListsTheReturnsAndOpensTheirProgress() throws Exception {
        String mobile = newMember();
        // A received order that is not a return is left out of after-sales, so only the 41 and 44
        // orders appear there.
        order(mobile, 40, 6);
        String[] applied = order(mobile, 41, 6), refused = order(mobile, 44, 6);
        Activity returns = tapEntryAndOpen(mine(mobile), R.id.layout_aftermarket);
        assertEquals(AfterSalesActivity.class, returns.getClass());
        ListView list = listView(returns, R.id.list_place);
        waitFor(() -> rows(list).size() == 2);
        assertTrue(text(row(list, applied[1])).contains("已申请退货"));
        click(list, refused[1]);
        Activity progress = open(returns);
        assertEquals(AfterSaleDetailAvtivity.class, progress.getClass());
        assertTrue(texts(progress).contains(refused[1]) && texts(progress).contains("申请已被拒绝"));
    }

    /** Adds a photo as the user does: the camera, then the crop. */
    private static void photo(Activity apply) {
        apply.findViewById(R.id.tv_add_picture).performClick();
        // Item 1 of the choice dialog picks the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity s = shadowOf(apply);
        // The first result answers the camera, with no data. Its handling starts the crop, which
        // the second result answers with an 8x8 bitmap in "data". The order of the two must be
        // kept.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, null);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void j46ApplyingToReturnAReceivedOrderWithPhotos() throws Exception {
        String mobile = newMember();
        String[] got = order(mobile, 40, 6);
        Activity detail = detail(mobile, R.id.order, 0, got[1]);
        assertEquals("申请售后", text(detail, R.id.tv_tuihuo));
        Activity apply = tapAndOpen(detail, R.id.tv_tuihuo);
        assertEquals(ApplyActivity.class, apply.getClass());
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("请输入您对该商品的评价~");
        type(apply, R.id.et_content, "气球漏气");
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择至少一张该商品的照片~");
        // Three photos reach the limit, so the fourth tap shows the limit message instead of the
        // choice.
        for (int i = 0; i < 3; i++) {
            photo(apply);
        }
        apply.findViewById(R.id.tv_add_picture).performClick();
        assertEquals("亲，最多选择3张图片哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(apply::isFinishing);
        JSONObject o = onServer(mobile, got[0]).getJSONArray("orders").getJSONObject(0);
        assertEquals(41, o.getInt("OrderState"));
        assertEquals("气球漏气", o.getString("ReturnSeason"));
        // The reason text and both the first and the third photo must reach the server.
        assertTrue(onFtp(o.getString("Image1")) && onFtp(o.getString("Image3")));
    }

    @Test
    public void aReturnPhotoThatIsNotSentIsSaidAndSentOnTheNextSubmit() throws Exception {
        String mobile = newMember();
        String[] got = order(mobile, 40, 6);
        Activity apply = tapAndOpen(detail(mobile, R.id.order, 0, got[1]), R.id.tv_tuihuo);
        type(apply, R.id.et_content, "气球漏气");
        photo(apply);
        FTPClient ftp = new FTPClient();
        ftp.connect("localhost", server.ftpPort());
        ftp.login("farmftp", "farmftp");
        // The photo's file name is looked up in the app's files, where it starts with An_Head; if
        // there is none, [0] throws.
        String name = apply.getFilesDir().list((dir, n) -> n.startsWith("An_Head"))[0];
        ftp.makeDirectory(name); // the server cannot store the photo under its name
        int port = DensityUtil.FTP_Port;
        // Port 1 makes the first submit fail on connecting; the finally block puts the port back
        // so later tests reach the server.
        DensityUtil.FTP_Port = 1; // nor can it be reached
        try {
            apply.findViewById(R.id.btn_submit).performClick();
            waitForToast("图片上传失败,请重试");
        } finally {
            DensityUtil.FTP_Port = port;
        }
        // The first failure left the same toast text, so it is cleared; otherwise the second wait
        // would pass at once.
        ShadowToast.reset();
        apply.findViewById(R.id.btn_submit).performClick();
        waitForToast("图片上传失败,请重试");
        // A failed upload must also close its progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the directory gone, the third submit can store the photo under its name and the
        // screen finishes.
        ftp.removeDirectory(name);
        ftp.disconnect();
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(apply::isFinishing);
        assertTrue(onFtp(onServer(mobile, got[0]).getJSONArray("orders").getJSONObject(0).getString("Image1")));
    }

    @Test
    public void aCameraWithNowhereToSaveIsSaidAndNotStarted() throws Exception {
        String mobile = newMember();
        Activity apply = tapAndOpen(detail(mobile, R.id.order, 0, order(mobile, 40, 6)[1]), R.id.tv_tuihuo);
        // The app's photo folder cannot be made: its name is taken by a link to nowhere.
        Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyCameraApp").toPath(), new File("/nowhere").toPath());
        // The camera is chosen after the link exists, so the app fails to make its folder and must
        // say so with a toast.
        apply.findViewById(R.id.tv_add_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("照片无法保存,请检查存储权限");
        // Nothing may be started when the folder cannot be made.
        assertNull(nextStarted(apply));
    }

    // ---------------------------------------------------------------- the rules these jobs rest on

    @Test
    public void tabsListTheirStatesAndPageToTheEnd() throws Exception {
        String mobile = newMember();
        // 21 unpaid orders make the unpaid tab one more than its first page of 20, so one pull-up
        // loads the 21st.
        for (int i = 0; i < 21; i++) {
            order(mobile, 10, 5);
        }
        String[] paid = order(mobile, 20, 6), sent = order(mobile, 30, 6), got = order(mobile, 40, 6),
                reviewed = order(mobile, 40, 6), cancelled = order(mobile, 11, 6);
        review(mobile, reviewed[0], 0);
        Activity orders = tapEntryAndOpen(mine(mobile), R.id.order);
        // Both tabs show their first 20 rows; the five later orders must be among tab 0's first
        // 20, so the check requires newer orders to come first.
        waitFor(() -> rows(tab(orders, 0)).size() == 20 && rows(tab(orders, 1)).size() == 20);
        String all = rows(tab(orders, 0)).toString();
        for (String[] o : new String[][] {paid, sent, got, reviewed, cancelled}) {
            assertTrue(all.contains(o[1]));
        }
        assertTrue(all.contains("已付款") && all.contains("已发货") && all.contains("已取货") && all.contains("取消"));
        // The unpaid tab shows none of the other states' labels.
        assertFalse(rows(tab(orders, 1)).toString().matches(".*(已付款|已发货|已取货|取消).*"));
        ListView unpaid = tab(orders, 1);
        pullUp(unpaid);
        waitFor(() -> rows(unpaid).size() == 21);
        pullUp(unpaid);
        // A second pull-up finds nothing more; the toast says so and the count stays at 21.
        waitForToast("亲,没有更多可加载的了~");
        assertEquals(21, rows(unpaid).size());

        // Switching to tv_guid4's page makes the pager create tabs 2 and 3.
        orders.findViewById(R.id.tv_guid4).performClick();
        // Tab 3 holds only the received order not yet reviewed; tab 2 holds the paid and the sent
        // orders.
        waitFor(() -> rows(tab(orders, 3)).size() == 1 && rows(tab(orders, 2)).size() == 2);
        assertTrue(rows(tab(orders, 3)).get(0).contains(got[1]));
        assertTrue(rows(tab(orders, 2)).toString().contains(paid[1]) && rows(tab(orders, 2)).toString().contains(sent[1]));
    }

    @Test
    public void aLoginAskedForByAListReloadsThatList() throws Exception {
        String mobile = newMember();
        String[] unpaid = order(mobile, 10, 6), paid = order(mobile, 20, 6), applied = order(mobile, 41, 6);
        Activity mine = mine(mobile);
        String token = app().getMytoken();
        // An unknown token makes every list request end in a login request.
        app().setMytoken("expired");
        Activity orders = tapEntryAndOpen(mine, R.id.waitpay);
        List<IntentForResult> logins = new ArrayList<>();
        // Opening on page 1 makes the ViewPager create its neighbours too, so tabs 0, 1 and 2 each
        // ask for a login.
        while (logins.size() < 3) {
            logins.add(login(orders));
        }
        // The real token goes back before the logins are answered, so each list's reload succeeds.
        app().setMytoken(token);
        for (IntentForResult login : logins) {
            loggedIn(orders, login);
        }
        assertEquals(3, rows(tab(orders, 0)).size());
        assertTrue(rows(tab(orders, 1)).size() == 1 && rows(tab(orders, 1)).get(0).contains(unpaid[1]));
        assertTrue(rows(tab(orders, 2)).size() == 1 && rows(tab(orders, 2)).get(0).contains(paid[1]));

        // The after-sales list must reload the same way after its own login.
        app().setMytoken("expired");
        Activity returns = tapEntryAndOpen(mine, R.id.layout_aftermarket);
        IntentForResult login = login(returns);
        app().setMytoken(token);
        loggedIn(returns, login);
        assertTrue(rows(listView(returns, R.id.list_place)).toString().contains(applied[1]));
    }

    @Test
    public void aListRequestThatFailsAfterMyOrdersClosedShowsNothing() throws Exception {
        startLoggedIn(newMember());
        String host = HttpGetBack.farmurl;
        // The ServerSocket never accepts, so requests sent to it connect and then wait without a
        // reply.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and answers none
            HttpGetBack.farmurl = "localhost:" + silent.getLocalPort();
            ActivityController<MyNewOrderActivity> orders = Robolectric.buildActivity(MyNewOrderActivity.class).setup();
            orders.get().findViewById(R.id.tv_guid4).performClick();
            // Opening tv_guid4's page makes tab 3 as well, so all four tabs have sent requests.
            waitFor(() -> tab(orders.get(), 3) != null);
            // The screen is destroyed while the requests still wait; closing the socket then fails
            // them.
            orders.pause().stop().destroy();
        } finally {
            HttpGetBack.farmurl = host;
        }
        // Cleared first, so any toast that appears comes from the failures after the screen
        // closed.
        ShadowToast.reset();
        // Real time lets the failed requests come back; idling runs what they posted on the main
        // thread.
        Thread.sleep(1000); // the closed socket fails the four tabs' requests
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anOrdersButtonsFollowItsState() throws Exception {
        String mobile = newMember();
        // Each string gives the visibility of the buttons in the order of the buttons array. State
        // 10 gives "11000": del_order and sure_order shown.
        int[] states = {9, 10, 20, 30, 40, 40, 11, 43, 41};
        String[] shown = {"10000", "11000", "00100", "00100", "00011", "00001", "00001", "00001", "10000"};
        int[] buttons = {R.id.del_order, R.id.sure_order, R.id.tv_ok_order, R.id.tv_comment_order, R.id.tv_tuihuo};
        String[][] orders = new String[states.length][];
        for (int i = 0; i < states.length; i++) {
            orders[i] = order(mobile, states[i], 6);
        }
        // Index 5 is the second state 40 order; once its line is reviewed, it shows "00001"
        // instead of the unreviewed "00011".
        review(mobile, orders[5][0], 0);
        // Logging the app in lets WaitOrderActivity, built directly with the order's ID, load each
        // order.
        startLoggedIn(mobile);
        for (int i = 0; i < states.length; i++) {
            String no = orders[i][1];
            Activity detail = Robolectric.buildActivity(WaitOrderActivity.class,
                    new Intent().putExtra("OrderID", orders[i][0])).setup().get();
            waitFor(() -> texts(detail).contains(no));
            String visible = "";
            for (int b : buttons) {
                visible += visible(detail, b) ? 1 : 0;
            }
            assertEquals("state " + states[i], shown[i], visible);
        }
    }

    @Test
    public void aLineIsReviewedOnlyOnce() throws Exception {
        String mobile = newMember();
        String[] got = order(mobile, 40, 3, 4);
        review(mobile, got[0], 0);
        Activity detail = detail(mobile, R.id.order, 0, got[1]);
        detail.findViewById(R.id.tv_comment_order).performClick();
        // With one line left, the comment button opens CommentOrderActivity directly instead of
        // the list.
        Intent one = nextStarted(detail);
        assertEquals(CommentOrderActivity.class.getName(), one.getComponent().getClassName());
        // The same intent is used twice: the first review succeeds and the second is refused with
        // the already-reviewed toast.
        for (String answer : new String[] {"评价成功~", "该商品已评价"}) {
            Activity review = Robolectric.buildActivity(CommentOrderActivity.class, one).setup().get();
            assertTrue(texts(review).contains("百合花篮"));
            ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(5);
            type(review, R.id.et_content, "好看");
            review.findViewById(R.id.btn_submit).performClick();
            waitForToast(answer);
        }
        // Result code 11 on the detail screen hides its comment button.
        shadowOf(detail).receiveResult(one, 11, null);
        assertFalse(visible(detail, R.id.tv_comment_order));
    }
}
