/*
 * Drives the shop's goods screens under Robolectric from end to end. Tests start activities
 * against a local test server, then tap lists, buttons, banners and dialogs. They check the
 * intents those taps start, the texts and toasts shown, and state read back from the server, such
 * as collections and points. Small helpers turn gestures into calls: tapItem waits out a click
 * guard, pull replays a finger's touch events on a pull-to-refresh view, tapBanner finds the page
 * on show, and comeBack replays the return lifecycle. Timers such as banner auto-advance run only
 * when a test advances the main looper with idleFor.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.cylenor.suystore.CaptureResultActivity;
import com.cylenor.suystore.CommodityActivity;
import com.cylenor.suystore.FreeEditActivity;
import com.cylenor.suystore.ImageViewPaperActivity;
import com.cylenor.suystore.SearchActivity;
import com.cylenor.suystore.SelActivity;
import com.cylenor.suystore.SignActivity;
import com.cylenor.suystore.SpeakActivity;
import com.cylenor.suystore.ThingActivity;
import com.cylenor.suystore.WebViewActivity;
import com.cylenor.utils.KBConfig;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velvolix.wangzuwang.wxapi.WXEntryActivity;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 to J26 and J69: the home page, categories, search, goods detail, reviews, collection, share. */
public class GoodsTest extends JobTest {

    /**
     * Taps the row at a position the way the list's own click would, passing the adapter's id for
     * that position. Every call costs 600 ms of real waiting, not looper time.
     */
    private static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        Thread.sleep(600);   // the lists that use FileUtils.isFastClick() let a tap through only after 500 ms
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Taps an item of a screen's list and answers what it opened. */
    private static Intent tapItem(Activity a, int listId, int position) throws InterruptedException {
        View list = a.findViewById(listId);
        // Pull-to-refresh wrappers are not AdapterViews, so the click goes to the list or grid
        // they wrap. A plain AdapterView is used as it is, and any other view fails the cast
        // below.
        View items = list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list;
        tapItem((AdapterView<?>) items, position);
        // A null answer means the tap started nothing, as the search test asserts.
        return nextStarted(a);
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    private static String host() {
        // Built from the running server's port, so every expected address follows whatever port
        // the server took.
        return "http://localhost:" + server.httpPort();
    }

    /** How many shown texts match the pattern. */
    private static int count(Activity a, String pattern) {
        int n = 0;
        // texts joins shown texts with '|', so splitting checks each text alone. find() matches
        // anywhere inside a text unless the pattern is anchored, so '蛋糕|慕斯' counts both '草莓鲜果蛋糕'
        // and '巧克力慕斯'.
        for (String t : texts(a).split("\\|")) {
            n += java.util.regex.Pattern.compile(pattern).matcher(t).find() ? 1 : 0;
        }
        return n;
    }

    /** The user comes back to the screen from the one it opened. */
    private static void comeBack(Activity a) {
        // Replays the callbacks a screen gets when the screen above it closes, in Android's order.
        // Screens that reload in these callbacks show fresh data only after this.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
        // The 100 ms of looper time lets work posted by those callbacks run before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String target(Intent i) {
        // Works only for explicit intents: a null intent, or one with no component, throws
        // NullPointerException here.
        return i.getComponent().getClassName();
    }

    @Test
    public void homePageTapsOpenTheirScreensAndTheBannerAdvances() throws Exception {
        // The points list's first item is taken as the sign that the home data has loaded, before
        // any tap.
        Activity main = startLoggedIn("13800138000");
        waitFor(() -> texts(main).contains("积分兑换马克杯"));
        Intent cake = tapItem(main, R.id.list_cake, 0);
        assertEquals(ThingActivity.class.getName() + "|1|true",
                target(cake) + "|" + cake.getStringExtra("GoodsID") + "|" + cake.getBooleanExtra("IsCake", false));
        // The flower list's first item is goods 3; the cake before it carried IsCake true, which
        // selects the cake bar on the detail screen.
        assertEquals("3", tapItem(main, R.id.list_flower, 0).getStringExtra("GoodsID"));
        Intent point = tapItem(main, R.id.lv_commodity, 0);
        // Points goods pass type 3, while the group-buy picture passes type 1 with its own goods
        // id.
        assertEquals("7|3", point.getStringExtra("GoodsID") + "|" + point.getStringExtra("type"));
        Intent group = tap(main, R.id.iv_time);
        assertEquals("3|1", group.getStringExtra("GoodsID") + "|" + group.getStringExtra("type"));
        // Each entry opens the goods list with its category as GoodsID, and only the two cake
        // entries set IsCake1, which is what i < 2 checks. For example, index 1 expects '1|true'
        // and index 2 expects '2|false'.
        int[] entries = {R.id.btn_cake, R.id.btn_cake_more, R.id.btn_flower, R.id.btn_flower_more, R.id.btn_cookie,
                R.id.btn_ball};
        String[] types = {"1", "1", "2", "2", "3", "4"};
        for (int i = 0; i < entries.length; i++) {
            // Only the balloon entry is tapped after a 600 ms pause, as tapItem does for guarded
            // lists; the others are tapped at once.
            Thread.sleep(entries[i] == R.id.btn_ball ? 600 : 0);
            Intent goodsList = tap(main, entries[i]);
            assertEquals(CommodityActivity.class.getName(), target(goodsList));
            assertEquals(types[i] + "|" + (i < 2),
                    goodsList.getStringExtra("GoodsID") + "|" + goodsList.getBooleanExtra("IsCake1", false));
        }
        assertEquals("all", tap(main, R.id.vip_card).getStringExtra("orderstate"));
        assertEquals(FreeEditActivity.class.getName(), target(tap(main, R.id.ll_freeedit)));
        assertEquals(SignActivity.class.getName(), target(tap(main, R.id.vip_collect)));
        assertEquals(SearchActivity.class.getName(), target(tap(main, R.id.rl_search)));

        // The banner shows the adverts and moves on by itself; a tap opens the advert's goods or page (J16).
        ViewPager banner = (ViewPager) main.findViewById(R.id.index_product_images_container);
        // The adapter is absent until the adverts arrive, hence the null check before the count of
        // two.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // The first advert links to goods 1, so its tap opens a goods detail.
        assertEquals("1", tapBanner(banner, main).getStringExtra("GoodsID"));
        // The countdown text is read now, before looper time passes, so it can be compared later.
        String left = text(main, R.id.cv_countdownViewTest3);
        // Five seconds of looper time are enough for the auto-advance to move the banner from page
        // 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        Intent page = tapBanner(banner, main);
        assertEquals(WebViewActivity.class.getName() + "|鲜花节活动", target(page) + "|" + page.getStringExtra("Title"));
        assertEquals(host() + "/ad.html?id=2", page.getStringExtra("WebUrl"));
        // After another five seconds the page on show is a goods advert again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ThingActivity.class.getName(), target(tapBanner(banner, main)));
        assertNotEquals(left, text(main, R.id.cv_countdownViewTest3));   // the group buy counts down
        ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0).performClick();   // the text banner's first line
        assertEquals(host() + "/ad.html?id=3", nextStarted(main).getStringExtra("WebUrl"));

        // pull(..., true) starts a refresh at once; the wait then lasts until the reload ends.
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_scrollview);
        pull(pull, true);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());   // the adverts and goods came again
        assertTrue(texts(main).contains("草莓鲜果蛋糕"));
    }

    @Test
    public void categoriesShowTheirChildrenAndOpenTheirGoods() throws Exception {
        Activity main = startLoggedIn("13800138000");
        Activity sort = tapEntryAndOpen(main, R.id.btn_more);
        waitFor(() -> texts(sort).contains("水果蛋糕|慕斯蛋糕"));
        // The (?s) flag lets .* span newlines in the joined texts, and the pipes pin the four
        // names as whole, adjacent texts in this order. The selected name shows the first category
        // at start.
        assertTrue(texts(sort).matches("(?s).*\\|蛋糕\\|鲜花\\|饼干\\|气球\\|.*") && text(sort, R.id.txt_sort_name).equals("蛋糕"));
        tapItem((AdapterView<?>) sort.findViewById(R.id.left_listview), 1);
        // Checked through ImageLoader's record for the view, with startsWith because the recorded
        // key may hold more after the address.
        String header = ImageLoader.getInstance().getLoadingUriForView((ImageView) sort.findViewById(R.id.iv_time));
        assertTrue(header.startsWith(host() + "/upload/goodstype/t2.png"));   // the header picture of 鲜花
        // The old children must be gone, not just the new ones present, so the grid is replaced
        // rather than appended to.
        waitFor(() -> texts(sort).contains("玫瑰|百合") && !texts(sort).contains("水果蛋糕"));
        assertEquals("鲜花", text(sort, R.id.txt_sort_name));
        // A child category opens the goods list with its own id, 22, and without IsCake1.
        Intent child = tapItem(sort, R.id.gridview, 1);
        assertEquals(CommodityActivity.class.getName() + "|22|false", target(child) + "|" + child.getStringExtra("GoodsID") + "|"
                + child.getBooleanExtra("IsCake1", false));
        // The header picture opens the selected category's goods, 2 after the switch to 鲜花.
        assertEquals("2", tap(sort, R.id.iv_time).getStringExtra("GoodsID"));
    }

    @Test
    public void aCategorysGoodsShowAsGridOrListAndPageToTheEnd() throws Exception {
        Activity main = startLoggedIn("13800138000");
        Activity list = tapAndOpen(main, R.id.btn_cake);
        waitFor(() -> texts(list).contains("草莓鲜果蛋糕|￥128.0|巧克力慕斯|￥148.0"));
        // iv_search switches to list layout: rows then show rating and buyer count, and the grid
        // is hidden.
        list.findViewById(R.id.iv_search).performClick();
        waitFor(() -> texts(list).contains("草莓鲜果蛋糕|￥128.0|好评0.0%   12人付款"));
        assertEquals(View.GONE, list.findViewById(R.id.gv_commodity).getVisibility());
        // A pull up from the end asks for the next page. The server has none, so a toast says so
        // and the two goods still appear once each.
        pull(list.findViewById(R.id.lv_commodity), false);
        waitForToast("已无更多商品");
        assertEquals(2, count(list, "蛋糕|慕斯"));
        // Positions count the list's header view, so 2 is the second goods, id 2, which still
        // carries IsCake.
        Intent goods = tapItem(list, R.id.lv_commodity, 2);
        assertEquals("2|true", goods.getStringExtra("GoodsID") + "|" + goods.getBooleanExtra("IsCake", false));
    }

    @Test
    public void searchUsesHotWordsAndShowsTheResults() throws Exception {
        Activity search = tapAndOpen(startLoggedIn("13800138000"), R.id.rl_search);
        waitFor(() -> texts(search).contains("蛋糕|玫瑰|曲奇|气球"));
        // With an empty field the search button starts nothing and only shows a toast.
        assertNull(tap(search, R.id.tv_search));
        assertEquals("请输入您要搜索的商品~", ShadowToast.getTextOfLatestToast());
        type(search, R.id.index_search_edit, "草莓");
        Activity results = tapAndOpen(search, R.id.tv_search);
        // The word is stored in the history as soon as the search starts, before the results load.
        assertEquals("草莓", KBConfig.getMyFind());
        waitFor(() -> texts(results).contains("草莓鲜果蛋糕|￥128.0"));
        // Position 1 is the first result after the pull header.
        assertEquals("1", tapItem(results, R.id.plv_sel, 1).getStringExtra("GoodsID"));
        // Returning lets the search screen reload its history, so the hot word below is added in
        // front of 草莓.
        comeBack(search);
        // The hot-word grid has no header, so position 2 is the third word.
        assertEquals("曲奇", tapItem(search, R.id.glv_hot, 2).getStringExtra("GoodsName"));
        // History is kept newest first, joined with '|'.
        assertEquals("曲奇|草莓", KBConfig.getMyFind());
    }

    /** Opens the goods item a home-page list shows at that place. */
    private static Activity goods(Activity main, int listId, int index) throws Exception {
        // Waits for the home data, taps the row, takes the started screen through open, and waits
        // for its share button as the sign the detail has loaded.
        waitFor(() -> texts(main).contains("积分兑换马克杯"));
        tapItem((AdapterView<?>) main.findViewById(listId), index);
        Activity thing = open(main);
        waitFor(() -> visible(thing, R.id.share_default));
        return thing;
    }

    @Test
    public void goodsDetailShowsTheBarOfItsSaleTypeAndCountsTheQuantity() throws Exception {
        Activity main = startLoggedIn("13800138000");
        Activity normal = goods(main, R.id.list_cake, 0);
        assertTrue(texts(normal).contains("草莓鲜果蛋糕|￥128.0|￥158.0|"));
        ViewGroup dots = (ViewGroup) normal.findViewById(R.id.product_images_indicator);
        // Two pictures give two indicator dots.
        assertEquals(2, dots.getChildCount());
        ViewPager pictures = (ViewPager) normal.findViewById(R.id.index_product_images);
        assertEquals(1, pictures.getCurrentItem());                 // the first picture, its dot lit
        // Five seconds of looper time turn the picture pager one page, and the second dot then
        // uses the 'on' drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pictures.getCurrentItem());
        assertEquals(R.drawable.umeng_socialize_follow_on,
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // A normal goods shows the main bottom bar and the heart, not the cake bar.
        assertTrue(visible(normal, R.id.mybom) && visible(normal, R.id.iv_collection) && !visible(normal, R.id.mybom2));
        // Starting from 1, two adds and one standard give 2 (1+1+1-1), so standard lowers the
        // quantity here.
        for (int id : new int[] {R.id.add_thing, R.id.add_thing, R.id.standard}) {
            normal.findViewById(id).performClick();
        }
        assertEquals("2", text(normal, R.id.edit_ThingNum));
        // Two more lowerings from 2 stop at 1: the quantity never drops below one.
        normal.findViewById(R.id.standard).performClick();
        normal.findViewById(R.id.standard).performClick();
        assertEquals("1", text(normal, R.id.edit_ThingNum));

        Activity cake = goods(main, R.id.list_cake, 1);
        // A cake shows the cake bar in place of the normal one and has no heart.
        assertTrue(visible(cake, R.id.mybom2) && !visible(cake, R.id.mybom) && !visible(cake, R.id.iv_collection));
        Activity points = goods(main, R.id.lv_commodity, 0);
        assertTrue(visible(points, R.id.mybom3) && !visible(points, R.id.mybom));
        // Points goods show their price in points in both places.
        assertEquals("200积分|200积分", text(points, R.id.txt_money) + "|" + text(points, R.id.tv_vip_nums));
    }

    @Test
    public void withoutASizeAddToCartAndBuyNowRefuseAndAChosenSizeSetsThePrice() throws Exception {
        Activity thing = goods(startLoggedIn("13800138000"), R.id.list_cake, 0);
        // Waits for the size row, so the goods is known to have sizes before the refusals are
        // checked.
        waitFor(() -> visible(thing, R.id.relayout_Size));
        thing.findViewById(R.id.thing_gouwuche1).performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion proves buy-now shows its own toast and is not reading the
        // earlier one.
        ShadowToast.reset();
        assertNull(tap(thing, R.id.txt_buy));
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        thing.findViewById(R.id.relayout_Size).performClick();
        // The size chooser is a dialog. Picking the second size (position 1, id 1) shows its
        // price, 168.00, in the dialog.
        Dialog sizes = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) sizes.findViewById(R.id.gd_size)).performItemClick(null, 1, 1);
        assertEquals("￥:168.00", ((TextView) sizes.findViewById(R.id.tv_price)).getText().toString());
        sizes.findViewById(R.id.yes).performClick();
        assertFalse(sizes.isShowing());
        // Confirming copies price and size name to the screen, with a different format: '￥:168.00'
        // in the dialog becomes '￥ 168.00' on the screen.
        assertEquals("￥ 168.00|8寸", text(thing, R.id.txt_money) + "|" + text(thing, R.id.tv_size));
    }

    @Test
    public void pictureAndTextPageShowsTheGoodsPage() throws Exception {
        // thing_story_go opens a web page titled 图文详情 that loads the goods' page from the server
        // by its id.
        Activity page = tapAndOpen(goods(startLoggedIn("13800138000"), R.id.list_cake, 0), R.id.thing_story_go);
        assertEquals("图文详情", text(page, R.id.content_title_text));
        assertEquals(host() + "/goods.html?id=1", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void reviewsFilterCountAndOpenTheirPictures() throws Exception {
        // The second flower goods has three reviews: one good, one middle, one bad, and one with
        // pictures.
        Activity speak = tapAndOpen(goods(startLoggedIn("13800138000"), R.id.list_flower, 1), R.id.thing_speak_today);
        waitFor(() -> texts(speak).contains("送晚了") && texts(speak).contains("还可以") && texts(speak).contains("花很新鲜,很香"));
        assertEquals("3|1|1|1|1", text(speak, R.id.txt_all) + "|" + text(speak, R.id.txt_good) + "|"
                + text(speak, R.id.txt_middle) + "|" + text(speak, R.id.txt_bad) + "|" + text(speak, R.id.txt_image));
        // The bad filter hides the middle review and keeps the late-delivery one; the picture
        // filter then keeps only the review with pictures.
        speak.findViewById(R.id.layout_bad).performClick();
        waitFor(() -> !texts(speak).contains("还可以") && texts(speak).contains("送晚了"));
        speak.findViewById(R.id.layout_image).performClick();
        waitFor(() -> !texts(speak).contains("送晚了") && texts(speak).contains("花很新鲜,很香"));

        ListView rows = listView(speak, R.id.list_place);
        // Children include header rows, so the first review row sits after them; its second
        // picture is tapped.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.iv_second).performClick();
        Intent pictures = nextStarted(speak);
        // The viewer gets both picture names and opens on the tapped one, so it shows 2/2 until
        // paged back.
        assertArrayEquals(new String[] {"r1.png", "r2.png"}, pictures.getStringArrayExtra("filePath"));
        Activity viewer = Robolectric.buildActivity(ImageViewPaperActivity.class, pictures).setup().get();
        assertEquals("2/2", text(viewer, R.id.txt_index));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.index_product_images_container);
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.txt_index));
        // A tap on a page closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theHeartCollectsAndUncollectsOnTheServer() throws Exception {
        assertFalse(visible(goods(startWithoutLogin(), R.id.list_cake, 0), R.id.iv_collection));   // none for a guest
        // A new member starts with an empty collection, so the server counts below are exact.
        Activity thing = goods(startLoggedIn(newMember()), R.id.list_cake, 0);
        String member = app().getMemberID();
        ImageView heart = (ImageView) thing.findViewById(R.id.iv_collection);
        // Each tap toggles. The first collects and the second uncollects, each checked by toast,
        // drawable and the server's list.
        heart.performClick();
        waitForToast("收藏成功");
        assertEquals(R.drawable.detail_icon_like_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(1, collection(member).length());
        heart.performClick();
        waitForToast("取消收藏成功");
        assertEquals(R.drawable.detail_icon_like, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, collection(member).length());
    }

    private static JSONArray collection(String member) throws Exception {
        // Reads the server's list directly, at most 20 items on page 1, so the check does not rely
        // on the app's own screens.
        return api("goods", "cmd=GetMyCollectGoods&memberID=" + member + "&pagesize=20&page=1").getJSONArray("data");
    }

    @Test
    public void myCollectionListsWhatIsCollectedNewestFirst() throws Exception {
        Activity main = startLoggedIn(newMember());
        // Collects goods 1, then 3, through the server, so 3 is the newest and must come first.
        for (String id : new String[] {"1", "3"}) {
            api("goods", "cmd=CollectGoods&GoodsID=" + id + "&Flag=1&memberID=" + app().getMemberID()
                    + "&token=" + app().getMytoken());
        }
        Activity mine = tapEntryAndOpen(main, R.id.menu_gps);
        Activity collected = tapEntryAndOpen(mine, R.id.layout_mine_collection);
        waitFor(() -> texts(collected).contains("红玫瑰花束|￥99.0|好评0.0% 25人|草莓鲜果蛋糕|"));
        pull(collected.findViewById(R.id.lv_commodity), false);
        waitForToast("已无更多商品");
        // Anchored so each name counts only as a whole text; the empty next page must not
        // duplicate them.
        assertEquals(2, count(collected, "^(红玫瑰花束|草莓鲜果蛋糕)$"));
        // Position 2 after the header is the older entry, goods 1.
        assertEquals("1", tapItem(collected, R.id.lv_commodity, 2).getStringExtra("GoodsID"));
    }

    @Test
    public void shareSaysWhatIsNotInstalledCopiesTheLinkAndRewardsASentShare() throws Exception {
        String mobile = newMember();
        Activity thing = goods(startLoggedIn(mobile), R.id.list_cake, 0);
        // Without the app's package installed, the layout_wxfriend target refuses with a toast,
        // and the dialog stays open.
        Dialog dialog = share(thing, R.id.layout_wxfriend);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        ViewGroup moments = dialog.findViewById(R.id.layout_wx), chat = dialog.findViewById(R.id.layout_wxfriend);
        assertEquals("朋友圈|微信好友", ((TextView) moments.getChildAt(0)).getText() + "|" + ((TextView) chat.getChildAt(0)).getText());
        assertTrue(dialog.isShowing());
        // The layout_wb target without its client shows its own toast and closes the dialog.
        dialog.findViewById(R.id.layout_wb).performClick();
        assertEquals("当前尚未安装微博客户端,请安装。", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        ShadowToast.reset();
        assertFalse(share(thing, R.id.layout_qq).isShowing());   // the QQ stand-in fails, which the app only logs
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(visible(thing, R.id.view_back));
        // Copy puts the goods share address, built from the server host and goods id, on the
        // clipboard.
        share(thing, R.id.layout_copy);
        assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) thing.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(host() + "/goodsshare.html?id=1", clip.getText().toString());

        // WXAPIFactory.standInInstall gets the hex value as it stands and ERR_OK. Together with
        // the installed package, the layout_wxfriend target now sends and closes the dialog.
        WXAPIFactory.standInInstall(0x22000001, BaseResp.ErrCode.ERR_OK);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(thing.getPackageManager()).installPackage(weChat);
        // Points are read from the server before any sent share. Each sent share adds 2, so the
        // total goes +2, then +4 after layout_qq, then +6 after layout_wb.
        int points = logInOnServer(mobile).getInt("Integral");
        assertFalse(share(thing, R.id.layout_wxfriend).isShowing());
        // The answer arrives at WXEntryActivity, which leads to the reward on the server and then
        // finishes.
        Activity answer = open(thing);
        assertEquals(WXEntryActivity.class, answer.getClass());
        waitFor(() -> logInOnServer(mobile).optInt("Integral") == points + 2);   // the share reward
        assertTrue(answer.isFinishing());

        // With COMPLETE as the answer, the layout_qq target reports success with a toast and earns
        // 2 more points.
        Tencent.standInAnswer(Tencent.StandInAnswer.COMPLETE);
        share(thing, R.id.layout_qq);
        waitForToast("发送成功");
        assertEquals(points + 4, logInOnServer(mobile).getInt("Integral"));

        // Weibo answers with an intent back to this screen, which hands it to its share dialog.
        for (int errCode : new int[] {0, 1}) {   // sent, then cancelled
            WeiboShareSDK.standInInstall(10351, errCode);
            ShadowToast.reset();
            share(thing, R.id.layout_wb);
            Intent back = nextStarted(thing);
            // SINGLE_TOP aims the answer at the existing screen's onNewIntent rather than a new
            // instance; the test then delivers it by hand.
            assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
            assertEquals(ThingActivity.class.getName(), back.getComponent().getClassName());
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(thing, back);
            if (errCode == 0) {
                waitForToast("发送成功");
            }
            // Runs pending work so any reward request has finished before the total is read; for
            // the cancelled run no toast is awaited.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(points + 6, logInOnServer(mobile).getInt("Integral"));
        }
    }

    /** Opens the share dialog, taps a target in it and answers the dialog. */
    private static Dialog share(Activity thing, int target) {
        // Opens the dialog fresh on each call and asserts it shows before the tap, so a caller's
        // later isShowing check tells what the target did.
        thing.findViewById(R.id.share_default).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        return dialog;
    }

    // ---------------------------------------------------------------- the rules these jobs rest on

    private static boolean before(Activity a, String first, String second) {
        // Compares the first occurrences of the two texts in the joined screen texts, and requires
        // the second one to be present.
        String shown = texts(a);
        return shown.contains(second) && shown.indexOf(first) < shown.indexOf(second);
    }

    @Test
    public void goodsListsSortBySalesAndByPriceBothWays() throws Exception {
        // Built straight from the extras the home cake entries send, so the list opens without the
        // home screen.
        Intent cakes = new Intent().putExtra("GoodsID", "1").putExtra("IsCake1", true);
        Activity list = Robolectric.buildActivity(CommodityActivity.class, cakes).setup().get();
        list.findViewById(R.id.iv_search).performClick();
        waitFor(() -> before(list, "草莓鲜果蛋糕", "巧克力慕斯"));   // price, low first (128 before 148)
        // A tap on price reverses the order.
        list.findViewById(R.id.ll_sort_price).performClick();
        waitFor(() -> before(list, "巧克力慕斯", "草莓鲜果蛋糕"));
        // The sales sort starts with most sold first, and a second tap reverses it.
        list.findViewById(R.id.ll_sort_nums).performClick();
        waitFor(() -> before(list, "草莓鲜果蛋糕", "巧克力慕斯"));   // sales, most first (12 before 8)
        list.findViewById(R.id.ll_sort_nums).performClick();
        waitFor(() -> before(list, "巧克力慕斯", "草莓鲜果蛋糕"));
        assertEquals(2, count(list, "蛋糕|慕斯"));
    }

    @Test
    public void aSortTellsBothListsTheyAreEmptyUntilItsReplyComes() throws Exception {
        Intent cakes = new Intent().putExtra("GoodsID", "1").putExtra("IsCake1", true);
        Activity list = Robolectric.buildActivity(CommodityActivity.class, cakes).setup().get();
        waitFor(() -> texts(list).contains("巧克力慕斯"));
        for (int sort : new int[] {R.id.ll_sort_nums, R.id.ll_sort_price}) {
            // Checked right after the tap, before the reply. Each adapter's count must equal the
            // count the view has recorded, or ListView throws IllegalStateException.
            list.findViewById(sort).performClick();
            for (int id : new int[] {R.id.lv_commodity, R.id.gv_commodity}) {
                AdapterView<?> rows = (AdapterView<?>) ((PullToRefreshBase<?>) list.findViewById(id)).getRefreshableView();
                assertEquals(rows.getAdapter().getCount(), rows.getCount());   // else its next layout throws
            }
            // Waits for the reply before the next sort so the two requests do not overlap.
            waitFor(() -> texts(list).contains("巧克力慕斯"));
        }
    }

    @Test
    public void screensLeftBehindStopTurningTheirPictures() throws Exception {
        Activity main = startLoggedIn("13800138000");
        ViewPager banner = (ViewPager) main.findViewById(R.id.index_product_images_container);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        Activity thing = goods(main, R.id.list_cake, 0);
        ViewPager pictures = (ViewPager) thing.findViewById(R.id.index_product_images);
        // Both screens are destroyed, then ten seconds of looper time run. Any timer still posting
        // page turns would move one of the pagers.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(thing);
        // Pages are recorded after destruction, so only later turns can fail the check.
        String shown = banner.getCurrentItem() + "|" + pictures.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(shown, banner.getCurrentItem() + "|" + pictures.getCurrentItem());
    }

    @Test
    public void aScannedWebAddressOpensInTheBrowser() {
        Intent scanned = new Intent().putExtra("result", "www.example.com/a");
        Intent view = nextStarted(Robolectric.buildActivity(CaptureResultActivity.class, scanned).setup().get());
        assertEquals(Intent.ACTION_VIEW + "|http://www.example.com/a", view.getAction() + "|" + view.getDataString());
    }

    @Test
    public void listsPageToTheirEndKeepingWhatTheyShowAndSayWhenEmpty() throws Exception {
        Activity results = Robolectric.buildActivity(SelActivity.class, new Intent().putExtra("GoodsName", "蛋糕")).setup().get();
        waitFor(() -> texts(results).contains("草莓鲜果蛋糕"));
        // Pulling up past the only result shows the empty-page toast. The refresh after it must
        // replace rather than append, so the goods shows once.
        pull(results.findViewById(R.id.plv_sel), false);
        waitForToast("亲,暂无该物品~");
        pull(results.findViewById(R.id.plv_sel), true);
        waitFor(() -> !((PullToRefreshBase<?>) results.findViewById(R.id.plv_sel)).isRefreshing());
        assertEquals(1, count(results, "^草莓鲜果蛋糕$"));
        // A word with no goods shows the empty layout.
        Activity none = Robolectric.buildActivity(SelActivity.class, new Intent().putExtra("GoodsName", "没有的")).setup().get();
        waitFor(() -> visible(none, R.id.llay_null));

        Activity reviews = Robolectric.buildActivity(SpeakActivity.class, new Intent().putExtra("goodsid", "4")).setup().get();
        waitFor(() -> texts(reviews).contains("送晚了"));
        pull(reviews.findViewById(R.id.list_place), false);
        waitForToast("亲,没有更多可加载的了~");
        ListView rows = listView(reviews, R.id.list_place);
        // Goods 4 has three reviews; the row count leaves out headers and footers.
        assertEquals(3, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // Goods 5 has none, so a toast and the no-reviews layout show.
        Activity noReviews = Robolectric.buildActivity(SpeakActivity.class, new Intent().putExtra("goodsid", "5")).setup().get();
        waitForToast("该商品无评价 ~");
        assertTrue(visible(noReviews, R.id.relayout_nospeak));
    }

    @Test
    public void onlyGoodsWithSizesAskForOneAndClosingTheDialogChoosesNone() throws Exception {
        // Goods 2 has sizes. Closing the dialog leaves none chosen, so the size text stays hidden
        // and tv_change refuses.
        Activity cake = Robolectric.buildActivity(ThingActivity.class, new Intent().putExtra("GoodsID", "2")).setup().get();
        waitFor(() -> visible(cake, R.id.relayout_Size) && visible(cake, R.id.share_default));
        cake.findViewById(R.id.relayout_Size).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(visible(cake, R.id.tv_size));
        cake.findViewById(R.id.tv_change).performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());

        Activity roses = Robolectric.buildActivity(ThingActivity.class, new Intent().putExtra("GoodsID", "3")).setup().get();
        waitFor(() -> visible(roses, R.id.share_default));
        // Goods 3 has no sizes. One more second of looper time gives a late reply the chance to
        // show the row before checking that it stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visible(roses, R.id.relayout_Size));
    }

    @Test
    public void pointsGoodsArePricedInPoints() throws Exception {
        Activity main = startLoggedIn("13800138000");
        // The home card splits the points price and its unit into separate texts. The points list
        // joins them and words the market price differently.
        waitFor(() -> texts(main).contains("积分兑换马克杯|200|积分|市场参考价: ￥ 39.0元"));
        Activity points = tapAndOpen(main, R.id.btn_jifen_more);
        waitFor(() -> texts(points).contains("积分兑换马克杯|200积分|市场参考价：39.0元|积分兑换曲奇礼盒|300积分"));
        assertEquals("积分兑换", text(points, R.id.mytitle));
    }

    @Test
    public void searchHistoryKeepsTheLastFiveNewestFirst() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.index_search_edit);
        // Six searches through the keyboard action leave five in the history, newest first, so 'a'
        // drops out.
        for (String word : new String[] {"a", "b", "c", "d", "e", "f"}) {
            field.setText(word);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(word, nextStarted(search).getStringExtra("GoodsName"));
            // Returning after each search lets the screen reload and show the history.
            comeBack(search);
        }
        assertTrue(texts(search).contains("|f|e|d|c|b|"));
        // Searching an old word again moves it to the front without a duplicate, giving d|f|e|c|b.
        field.setText("d");
        search.findViewById(R.id.tv_search).performClick();
        comeBack(search);
        assertEquals("d|f|e|c|b", KBConfig.getMyFind());
        // The history list has no header, so position 3 is the fourth word, c.
        assertEquals("c", tapItem(search, R.id.llv_my, 3).getStringExtra("GoodsName"));
        // Clear empties both the stored history and the list shown.
        search.findViewById(R.id.tv_clear).performClick();
        comeBack(search);
        assertEquals("", KBConfig.getMyFind());
        assertFalse(texts(search).contains("|f|"));
    }

    /** Pulls the view down from its top (or up from its end) and lets go, as a finger would. */
    private static void pull(View view, boolean down) {
        // A pull up works only at the list's end, so a ListView first selects its last item row,
        // not a footer, and gets 100 ms to lay out.
        if (!down && ((PullToRefreshBase<?>) view).getRefreshableView() instanceof ListView) {
            ListView list = (ListView) ((PullToRefreshBase<?>) view).getRefreshableView();
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());   // scrolled to the end first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long t = SystemClock.uptimeMillis();
        // Events start 10 px inside the top or bottom edge, and step sets the direction: +1 moves
        // down, -1 moves up.
        float from = down ? 10 : view.getHeight() - 10, step = down ? 1 : -1;
        // Past the touch slop, a short pull, then far beyond the header, and let go.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            // All events share time t and x 50; e[0] is the action and e[1] the distance. For a
            // pull down, y goes 10, 70, 80, 910 and lifts at 910.
            MotionEvent event = MotionEvent.obtain(t, t, (int) e[0], 50, from + step * e[1], 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, as MotionEvent.obtain expects.
            event.recycle();
        }
    }

    /** Taps the banner page shown and answers what it opened. */
    private static Intent tapBanner(ViewPager banner, Activity main) {
        // With no padding or page margin, each ViewPager page sits at its index times the pager
        // width. The child whose left edge equals currentItem times width is therefore the page on
        // show: item 1 in a 480 px pager is the child at left 480. Children without click
        // listeners are passed over.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View v = banner.getChildAt(i);
            if (v.hasOnClickListeners() && v.getLeft() == banner.getCurrentItem() * banner.getWidth()) {
                v.performClick();
            }
        }
        return nextStarted(main);
    }
}
