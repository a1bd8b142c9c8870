/*
 * Drives the delivery-address screens through Robolectric and checks both what the list rows draw
 * and what the server stores. Helpers seed rows straight through the member API (saved), read them
 * back (onServer), repeat the taps a user makes to reach each screen, and use back() to hand a
 * finished child's result to its parent. Each test starts logged in as a member from newMember(),
 * so member() and the server lists see only that test's rows.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cylenor.data.AddressData;
import com.cylenor.suystore.AddressActivity;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.suystore.SelectAreaActivity;
import com.cylenor.suystore.ShopCarActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J47-J52: the delivery addresses, from the screens where a user starts them. */
public class AddressTest extends JobTest {

    private static String member() {
        // Builds the member's query fragment from the app's current member ID and token, so it
        // must be called only after a login has set them.
        return "memberID=" + app().getMemberID() + "&token=" + app().getMytoken();
    }

    /** Saves an address on the server for the logged-in member (0 = default) and answers its ID. */
    private static String saved(String name, int isDefault) throws Exception {
        // Sends IsDefaultAdress as given; j47 shows that 0 marks the row as the default and 1
        // leaves it plain. The region name is URL-encoded because it is not ASCII, and the
        // answer's "data" field is returned as the new address ID.
        return api("member", "cmd=addAddress&" + member() + "&ReceiveName=" + name + "&ReceiveMobile=13900000000"
                + "&ReceiveRegionName=" + URLEncoder.encode("南山区", "UTF-8") + "&ReceiveRegionCode=440305"
                + "&ReceiveDetailAddress=Road&IsDefaultAdress=" + isDefault).getString("data");
    }

    private static JSONArray onServer(int getDefault) throws Exception {
        // With getDefault=1 the first entry is the default row, which the tests compare against;
        // with 0 the list comes back newest first, as onlyOneAddressIsTheDefaultAtATime shows with
        // Alpha, the oldest, at index 2.
        return api("member", "cmd=getAddressList&getDefault=" + getDefault + "&" + member()).getJSONArray("data");
    }

    /** The home screen's 我的 tab, then 收货地址, as a user taps them. */
    private static AddressActivity openAddresses(Activity main) throws Exception {
        Activity mine = tapAndOpen(main, R.id.menu_gps);
        AddressActivity list = (AddressActivity) tapEntryAndOpen(mine, R.id.layout_mine_address);
        // The list loads after the screen opens, so this waits until it either has rows or shows
        // its empty layout; both outcomes count as loaded.
        waitFor(() -> rows(list).getCount() > 0 || visible(list, R.id.relayout_nolocation));
        return list;
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.list_address);
    }

    /** One row as drawn: name, phone, the default marker when it shows, region and detail. */
    private static String row(Activity list, int i) {
        ListView lv = rows(list);
        // The ListView has no child views until it is measured and laid out, so a 480 by 2000
        // pixel pass is forced here; getChildAt then returns only rows that fit in that height.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        View r = lv.getChildAt(i);
        // The name and phone views carry their own labels, so a row reads, for example, "收货人:
        // Beta|联系方式: 13900000000|南山区Road", with "|默认|" replacing the middle "|" when the default
        // marker is visible.
        return text(r, R.id.address_name) + "|" + text(r, R.id.address_phone)
                + (r.findViewById(R.id.txt_address).getVisibility() == View.VISIBLE ? "|默认|" : "|") + text(r, R.id.address_area);
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The result is matched to the request through the child's own intent, so the parent must
        // be the screen that started this child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the area row, then the given sale area of the paged list, and comes back. */
    private static void pickRegion(Activity add, int area) {
        SelectAreaActivity sel = (SelectAreaActivity) tapAndOpen(add, R.id.txt_area);
        ListView lv = listView(sel, R.id.list_citydetail);
        // More than two items means the header and at least two areas are present, so the click
        // below lands on a real area.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        // Area 0 lands on position 1, which the tests show is 南山区; area 1 gives 福田区 and area 2
        // gives 罗湖区.
        lv.performItemClick(null, area + 1, 0);   // the list's header row comes first
        back(sel, add);
    }

    private static void fill(Activity add, String phone, String name, int area, String detail, boolean isDefault) {
        type(add, R.id.edit_phonenum, phone);
        type(add, R.id.edit_name, name);
        pickRegion(add, area);
        type(add, R.id.edit_detail, detail);
        ((CheckBox) add.findViewById(R.id.checkBox_default)).setChecked(isDefault);
    }

    /** Scrolls to the list's end and drags it up past there, as a user pulls to load the next page. */
    private static void pullUp(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        // Scrolls one list height at a time until the last item is visible, giving up after ten
        // tries so a list that never reaches its end cannot loop forever.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(list.getHeight());
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: press at 300, small moves to 250 and 290, then
        // a jump to -300 and release there, which drags the list upward past its end.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 290},
                {MotionEvent.ACTION_MOVE, -300}, {MotionEvent.ACTION_UP, -300}};
        // All events share the same down and event time and an x of 100, so only the y positions
        // drive the gesture.
        for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
    }

    private static void save(Activity add) {
        add.findViewById(R.id.btn_sure).performClick();
        // The screen finishes only after the save succeeds, so this also waits for the server's
        // answer.
        waitFor(add::isFinishing);
    }

    private static String saveSays(Activity add) {
        add.findViewById(R.id.btn_sure).performClick();
        // Reads the toast right after the click, so it sees only what the click shows at once,
        // such as the validation messages; if nothing new appears, the previous toast is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tapRow(Activity list, int i) {
        // The position doubles as the item ID, which the list's click handler receives.
        rows(list).performItemClick(null, i, i);
    }

    private static void longPress(Activity list, int i, int item) {
        // The long-press listener is called directly, and the dialog it opens is answered by item
        // index: 0 opens the edit screen and 1 deletes the row, as j50 and j51 show.
        rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void j47ListsTheRowsNewestFirstWithTheDefaultMarked() throws Exception {
        Activity main = startLoggedIn(newMember());
        saved("Alpha", 0);
        saved("Beta", 1);
        AddressActivity list = openAddresses(main);
        // Beta was saved last, so it heads the list, while Alpha, saved with 0, carries the
        // default marker.
        assertEquals("收货人:  Beta|联系方式: 13900000000|南山区Road", row(list, 0));
        assertEquals("收货人:  Alpha|联系方式: 13900000000|默认|南山区Road", row(list, 1));
        assertEquals(View.GONE, list.findViewById(R.id.relayout_nolocation).getVisibility());
    }

    @Test
    public void j48AddsTheFirstAddressFromTheEmptyList() throws Exception {
        Activity main = startLoggedIn(newMember());
        AddressActivity list = openAddresses(main);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relayout_nolocation).getVisibility());
        // The bottom bar stays hidden while there are no addresses and appears once the first one
        // exists.
        assertEquals(View.GONE, list.findViewById(R.id.layout_bottom).getVisibility());
        Activity add = tapAndOpen(list, R.id.txt_nol);
        assertEquals("add", add.getIntent().getStringExtra("action"));
        fill(add, "13912345678", "Zhao", 0, "Road 1", true);
        save(add);
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
        back(add, list);
        assertEquals("收货人:  Zhao|联系方式: 13912345678|默认|南山区Road 1", row(list, 0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_bottom).getVisibility());
        JSONObject a = onServer(0).getJSONObject(0);
        assertEquals("Zhao", a.getString("ReceiveName"));
        // The checked box is stored on the server as 0, the default value, and the app's receive
        // ID is set to the new row.
        assertEquals(0, a.getInt("IsDefaultAddress"));
        assertEquals(a.getString("ID"), app().getReceiveID());
    }

    @Test
    public void j48AsksForTheDefaultAddressRightAfterRegistering() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        Activity register = tapAndOpen(login, R.id.login_register);
        // floorMod keeps the remainder between 0 and 99999999, so %08d always adds exactly eight
        // digits; a remainder of 123 gives 13700000123.
        String mobile = String.format("137%08d", Math.floorMod(System.nanoTime(), 100000000L));   // always 11 digits
        type(register, R.id.edit_phone, mobile);
        register.findViewById(R.id.txt_getcode).performClick();
        waitFor(() -> server.validateCode(mobile) != null);
        type(register, R.id.edit_check, server.validateCode(mobile));
        type(register, R.id.edit_pwd, "123456");
        register.findViewById(R.id.btn_reg).performClick();
        Activity add = openWhenStarted(register);
        // Registration opens the add screen with action "default" instead of "add".
        assertEquals("default", add.getIntent().getStringExtra("action"));
        fill(add, mobile, "Qian", 1, "Road 2", false);
        save(add);
        JSONObject a = onServer(0).getJSONObject(0);
        assertEquals("Qian", a.getString("ReceiveName"));
        assertEquals("福田区", a.getString("ReceiveRegionName"));
        // Although the box was left unchecked, the single address saved from this screen becomes
        // the default.
        assertEquals(a.getString("ID"), onServer(1).getJSONObject(0).getString("ID"));
    }

    @Test
    public void j49PicksASaleAreaWhoseCodeReachesTheServer() throws Exception {
        Activity main = startLoggedIn(newMember());
        AddressActivity list = openAddresses(main);
        Activity add = tapAndOpen(list, R.id.txt_nol);
        SelectAreaActivity sel = (SelectAreaActivity) tapAndOpen(add, R.id.txt_area);
        waitFor(() -> texts(sel).contains("罗湖区"));
        // The joined list text shows the first three areas in this order on page 1.
        assertTrue(texts(sel).contains("南山区|福田区|罗湖区"));
        ListView areas = listView(sel, R.id.list_citydetail);
        pullUp(sel.findViewById(R.id.list_citydetail));
        // After one pull the list holds 22 areas besides its header and footer views.
        waitFor(() -> areas.getCount() - areas.getHeaderViewsCount() - areas.getFooterViewsCount() == 22);   // page 2 comes below page 1
        pullUp(sel.findViewById(R.id.list_citydetail));
        // A second pull finds no further page and shows this toast instead of adding rows.
        waitForToast("亲,暂无区域可选择~");
        areas.setSelection(0);
        waitFor(() -> texts(sel).contains("南山区|福田区|罗湖区"));
        // Position 2 is the second area, because the header takes position 0.
        listView(sel, R.id.list_citydetail).performItemClick(null, 2, 0);
        assertEquals("福田区", ShadowToast.getTextOfLatestToast());
        back(sel, add);
        assertEquals("福田区", text(add, R.id.edit_area));
        type(add, R.id.edit_phonenum, "13912345678");
        type(add, R.id.edit_name, "Sun");
        type(add, R.id.edit_detail, "Road 3");
        save(add);
        // The code the server stores for 福田区 comes from the area list, not from the text typed
        // into the form.
        assertEquals("440304", onServer(0).getJSONObject(0).getString("ReceiveRegionCode"));
    }

    @Test
    public void j50EditsARowAndTheNewDefaultIsTheOneOrdersUse() throws Exception {
        Activity main = startLoggedIn(newMember());
        String alpha = saved("Alpha", 0);
        String beta = saved("Beta", 1);
        AddressActivity list = openAddresses(main);
        // Row 1 is Alpha, the older row, so the edit screen opened from the long press must carry
        // Alpha's ID.
        longPress(list, 1, 0);
        Activity edit = open(list);
        assertEquals(alpha, ((AddressData) edit.getIntent().getSerializableExtra("address")).getID());
        tapRow(list, 0);
        edit = open(list);
        assertEquals("编辑地址", text(edit, R.id.txt_showadd));
        assertEquals("Beta", text(edit, R.id.edit_name));
        // Only the edit screen shows the delete button and the edit title.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_deladd).getVisibility());
        type(edit, R.id.edit_name, "Gamma");
        ((CheckBox) edit.findViewById(R.id.checkBox_default)).setChecked(true);
        save(edit);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        back(edit, list);
        assertEquals("收货人:  Gamma|联系方式: 13900000000|默认|南山区Road", row(list, 0));
        assertEquals("收货人:  Alpha|联系方式: 13900000000|南山区Road", row(list, 1));
        // Renaming keeps the row's ID, so the default the server reports is still Beta's ID.
        assertEquals(beta, onServer(1).getJSONObject(0).getString("ID"));   // the one orders use
    }

    @Test
    public void j51DeletesFromTheLongPressAndFromTheEditScreen() throws Exception {
        Activity main = startLoggedIn(newMember());
        saved("Alpha", 0);
        String beta = saved("Beta", 1);
        saved("Gamma", 1);
        AddressActivity list = openAddresses(main);
        // Row 0 is Gamma, the newest, and dialog item 1 deletes it.
        longPress(list, 0, 1);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals(2, onServer(0).length());
        // Row 1 is now Alpha, the oldest row and the default, which the edit screen's delete
        // button removes.
        tapRow(list, 1);
        Activity edit = open(list);
        edit.findViewById(R.id.btn_deladd).performClick();
        waitFor(edit::isFinishing);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        back(edit, list);
        assertEquals("收货人:  Beta|联系方式: 13900000000|南山区Road", row(list, 0));
        assertEquals(1, rows(list).getCount());
        assertEquals(beta, onServer(0).getJSONObject(0).getString("ID"));
        // the default went with the deleted row: the one left is made the new default
        tapRow(list, 0);
        edit = open(list);
        ((CheckBox) edit.findViewById(R.id.checkBox_default)).setChecked(true);
        save(edit);
        back(edit, list);
        assertEquals("收货人:  Beta|联系方式: 13900000000|默认|南山区Road", row(list, 0));
        // After the edit, the default the server reports is Beta's row with IsDefaultAddress 0.
        assertEquals(0, onServer(1).getJSONObject(0).getInt("IsDefaultAddress"));
        longPress(list, 0, 1);
        waitFor(() -> rows(list).getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relayout_nolocation).getVisibility());
        assertEquals(0, onServer(0).length());
    }

    @Test
    public void j52PicksTheOrdersAddressInTheOrderAndTheCart() throws Exception {
        Activity main = startLoggedIn(newMember());
        String alpha = saved("Alpha", 0);
        saved("Beta", 1);
        waitFor(() -> texts(main).contains("红玫瑰花束"));
        ((android.widget.AdapterView<?>) main.findViewById(R.id.list_flower)).performItemClick(null, 0, 0);
        Activity goods = open(main);
        waitFor(() -> texts(goods).contains("红玫瑰花束"));
        Activity order = tapAndOpen(goods, R.id.tv_change);   // buy now
        // The order screen first fills in the default address, which is Alpha.
        waitFor(() -> texts(order).contains("Alpha"));   // the default comes first
        Activity pick = tapAndOpen(order, R.id.relayout_address);
        assertEquals("back", pick.getIntent().getStringExtra("SureOrder"));
        waitFor(() -> rows(pick).getCount() == 2);
        // Row 0 is Beta, the newest, so the order's address changes to it.
        tapRow(pick, 0);
        back(pick, order);
        assertEquals("Beta", text(order, R.id.address_name));
        // The cart asks for an address on the answer "3" (no default address); the stand-in server
        // never gives it, so its own handler is handed that answer here.
        ShopCarActivity cart = (ShopCarActivity) tapEntryAndOpen(main, R.id.menu_foot);
        Thread.sleep(600);
        // The answer is handed to the cart's handler directly, on the test thread, after a short
        // wait for the cart to settle.
        cart.getResult("{\"code\":\"3\",\"data\":\"\"}", 100);
        Activity pick2 = open(cart);
        waitFor(() -> rows(pick2).getCount() == 2);
        // Row 1 is Alpha, and picking it there sets the app's receive ID.
        tapRow(pick2, 1);
        back(pick2, cart);
        assertEquals("选择收货地址成功,请重新提交订单", ShadowToast.getTextOfLatestToast());
        assertEquals(alpha, app().getReceiveID());
    }

    @Test
    public void theChecksComeInTheCodesOrderAndNothingIsSentBeforeAllPass() throws Exception {
        Activity main = startLoggedIn(newMember());
        AddressActivity list = openAddresses(main);
        Activity add = tapAndOpen(list, R.id.txt_nol);
        assertEquals("请输入11位 手机号码", saveSays(add));
        type(add, R.id.edit_phonenum, "1391234567");
        // A ten-digit number fails the same length check as an empty field.
        assertEquals("请输入11位 手机号码", saveSays(add));
        type(add, R.id.edit_phonenum, "13912345678");
        assertEquals("请输入收货人姓名", saveSays(add));
        type(add, R.id.edit_name, "Name");
        assertEquals("请选择区域", saveSays(add));
        pickRegion(add, 0);
        assertEquals("请输入详细地址", saveSays(add));
        assertFalse(add.isFinishing());
        // None of the checks reached the server, so the member still has no addresses.
        assertEquals(0, onServer(0).length());
    }

    @Test
    public void onlyOneAddressIsTheDefaultAtATime() throws Exception {
        Activity main = startLoggedIn(newMember());
        String alpha = saved("Alpha", 0);
        AddressActivity list = openAddresses(main);
        String[][] added = {{"Beta", "true"}, {"Gamma", "false"}};
        for (String[] a : added) {
            // With rows already listed, new addresses are added through R.id.txt instead of the
            // empty-state entry.
            Activity add = tapAndOpen(list, R.id.txt);
            fill(add, "13912345678", a[0], 0, "Road", a[1].equals("true"));
            save(add);
            back(add, list);
        }
        assertEquals("收货人:  Gamma|联系方式: 13912345678|南山区Road", row(list, 0));
        assertEquals("收货人:  Beta|联系方式: 13912345678|默认|南山区Road", row(list, 1));
        assertEquals("收货人:  Alpha|联系方式: 13900000000|南山区Road", row(list, 2));
        JSONArray all = onServer(0);
        assertEquals(alpha, all.getJSONObject(2).getString("ID"));
        // Only Beta, at index 1, keeps the default value 0; adding it as default cleared Alpha's,
        // and Gamma was added without it.
        for (int i = 0; i < 3; i++) assertEquals(i == 1 ? 0 : 1, all.getJSONObject(i).getInt("IsDefaultAddress"));
    }

    @Test
    public void theRegionCodeReachesTheServerWhenEditedAndIsKeptWhenNot() throws Exception {
        Activity main = startLoggedIn(newMember());
        saved("Alpha", 0);
        AddressActivity list = openAddresses(main);
        tapRow(list, 0);
        Activity edit = open(list);
        type(edit, R.id.edit_name, "Beta");
        save(edit);
        back(edit, list);
        // An edit that leaves the area alone keeps the stored region code.
        assertEquals("440305", onServer(0).getJSONObject(0).getString("ReceiveRegionCode"));
        tapRow(list, 0);
        edit = open(list);
        pickRegion(edit, 2);
        save(edit);
        JSONObject a = onServer(0).getJSONObject(0);
        assertEquals("罗湖区", a.getString("ReceiveRegionName"));
        assertEquals("440303", a.getString("ReceiveRegionCode"));
        // Picking a new area changes the region name and code while keeping the name set in the
        // earlier edit.
        assertEquals("Beta", a.getString("ReceiveName"));
    }
}
