/*
 * Exercises the community board and the local services. Tests post through the bbs API as fresh
 * members and open the community tab of a logged-in home screen. loaded() then waits until the
 * list shows as many posts as the server returns for the app's community. Row helpers turn a post
 * index into a list child, counting past the headers and the service-type grid row. Later tests
 * push the write and reply screens through camera, gallery, rebuild, network-failure and
 * slow-server cases, then read the server back.
 */
package com.velvolix.wangzuwang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenor.bananatree.CommunityActivity;
import com.cylenor.bananatree.LunTActivity;
import com.cylenor.bananatree.ServerActivity;
import com.cylenor.bananatree.ShequActivity;
import com.cylenor.bananatree.ShowPhotoActivity;
import com.cylenor.bananatree.WriteActivity;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.LoadActivity;
import com.cylenor.suystore.MainActivity;
import com.cylenor.suystore.MineActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J60-J66: the community board and the local services, reached from the community tab. */
public class CommunityTest extends JobTest {

    /**
     * The data field of the AddPost answer serves the tests as the new post's ID; pics is a
     * comma-separated list of image names.
     */
    private static String post(String mobile, String text, String pics) throws Exception {
        return apiAs(mobile, "bbs", "cmd=AddPost&boardID=1&posttitle=&postcontent=" + URLEncoder.encode(text, "UTF-8")
                + "&PostPic=" + pics).getString("data");
    }

    /**
     * A page size of 1000 lets one call return every post the tests count.
     */
    private static JSONArray posts(String community) throws Exception {
        return api("bbs", "cmd=GetPostList&pagesize=1000&page=1&boardID=1&istop=0&CommunityID=" + community).getJSONArray("data");
    }

    /** The member's home screen, then the community tab, with every page of posts loaded. */
    private static ShequActivity shequ(String mobile) throws Exception {
        Activity main = startLoggedIn(mobile);
        return loaded((ShequActivity) tapEntryAndOpen(main, R.id.menu_community));
    }

    /**
     * The expected count is read once, before waiting, so a post added afterwards is not counted.
     * settle() then lets the final page arrive once the counts match.
     */
    private static ShequActivity loaded(ShequActivity shequ) throws Exception {
        int all = posts(app().getCommunityID()).length();
        waitFor(() -> shown(shequ) == all);
        settle();
        return shequ;
    }

    /** Lets the empty page that ends a loading chain come back. */
    private static void settle() {
        // The deadline is fixed before waiting, so the condition turns true 300 ms after the call.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int shown(Activity shequ) {
        ListView list = listView(shequ, R.id.list_com);
        // Subtracts one more than the headers and footers, for the service-type grid row. Example:
        // 9 items with 1 header and 1 footer leave 6 posts.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1;
    }

    /** The row of the n-th post shown (0 = newest); row 0 of the list is the service-type grid. */
    private static View row(Activity shequ, int n) {
        ListView list = listView(shequ, R.id.list_com);
        // getChildAt counts only views on screen, so the first visible position is subtracted.
        // With 1 header and no scroll, post 0 is child 2, and n = -1 picks the grid row.
        return list.getChildAt(list.getHeaderViewsCount() + 1 + n - list.getFirstVisiblePosition());
    }

    @Test
    public void j60ChooseMyCommunityFromMineAndSeeItsPosts() throws Exception {
        String me = newMember(), first = newMember(), second = newMember();
        apiAs(first, "member", "cmd=UpdateMember&CommunityID=1");
        apiAs(second, "member", "cmd=UpdateMember&CommunityID=2");
        post(first, "阳光花园的通知", "");
        post(second, "碧水湾的通知", "");

        Activity main = startLoggedIn(me);
        MineActivity mine = (MineActivity) tapEntryAndOpen(main, R.id.menu_gps);
        mine.findViewById(R.id.layout_mine_community).performClick();
        Intent started = shadowOf(mine).peekNextStartedActivityForResult().intent;
        assertEquals(32, shadowOf(mine).peekNextStartedActivityForResult().requestCode);
        Activity chooser = open(mine);
        waitFor(() -> texts(chooser).contains("碧水湾|福田区滨河大道8号"));
        ListView coms = chooser.findViewById(R.id.listView_com);
        coms.performItemClick(coms.getChildAt(1), 1, 1);
        assertEquals(10, shadowOf(chooser).getResultCode());
        shadowOf(mine).receiveResult(started, 10, shadowOf(chooser).getResultIntent());

        assertEquals("2", app().getCommunityID());
        String saved = new String(Files.readAllBytes(new File(mine.getFilesDir(), "com.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<comId>2</comId>") && saved.contains("<comName>碧水湾</comName>"));
        waitFor(() -> logInOnServer(me).optString("CommunityID").equals("2"));   // UpdateMember

        ShequActivity shequ = loaded((ShequActivity) tapEntryAndOpen(mine, R.id.menu_community));
        assertEquals("碧水湾的通知", text(row(shequ, 0), R.id.txt_comdata));
        assertTrue(posts("2").length() < posts("").length());   // 阳光花园's post is not among them

        app().setCommunityID("");                                 // the next start reads the choice back
        app().setCommunityName("");
        ShequActivity again = shequ(me);
        assertEquals("2|碧水湾", app().getCommunityID() + "|" + app().getCommunityName());
        assertEquals(posts("2").length(), shown(again));
    }

    @Test
    public void j60FirstRunChoosesTheCommunityThenOpensTheHomeScreen() throws Exception {
        Activity load = Robolectric.setupActivity(LoadActivity.class);
        Activity guide = open(load);
        Activity chooser = tapAndOpen(guide, R.id.btn_guide_start);
        assertEquals(CommunityActivity.class, chooser.getClass());
        waitFor(() -> texts(chooser).contains("阳光花园"));
        ListView coms = chooser.findViewById(R.id.listView_com);
        coms.performItemClick(coms.getChildAt(0), 0, 0);

        assertEquals(MainActivity.class.getName(), nextStartedClassName(chooser));
        assertEquals("阳光花园", app().getCommunityName());
        String saved = new String(Files.readAllBytes(new File(chooser.getFilesDir(), "com.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<comId>1</comId>"));
    }

    @Test
    public void j61PostsServiceTypesAndPhotos() throws Exception {
        String me = newMember();
        post(me, "周末一起拍照", "g3.png,g5.png");
        ShequActivity shequ = shequ(me);
        assertTrue(texts(shequ), texts(shequ).contains("家政|维修|"));   // the server's types, by Sort
        View row = row(shequ, 0);
        assertEquals("周末一起拍照", text(row, R.id.txt_comdata));
        assertEquals(me, text(row, R.id.txt_comtitle));
        ViewGroup photos = row.findViewById(R.id.layout_hscr);
        assertEquals(2, photos.getChildCount());

        photos.getChildAt(1).performClick();
        Intent intent = shadowOf(shequ).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("PhotoIndexNow", -1));
        assertArrayEquals(new String[] {"g3.png", "g5.png"}, intent.getStringArrayExtra("szPhoto"));
        Activity photo = open(shequ);
        assertEquals(ShowPhotoActivity.class, photo.getClass());
        photo.findViewById(2131165288).performClick();   // the back button, written as a number
        assertTrue(photo.isFinishing());
    }

    @Test
    public void j62LikeAndUnlikeAPost() throws Exception {
        String author = newMember(), me = newMember();
        String id = post(author, "点个赞吧", "");
        ShequActivity shequ = shequ(me);
        View row = row(shequ, 0);
        row.findViewById(R.id.layout_zang).performClick();
        assertEquals("1", text(row, R.id.txt_zang2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.zang).getVisibility());
        waitFor(() -> praises(id) == 1);

        row.findViewById(R.id.layout_zang).performClick();
        assertEquals("0", text(row, R.id.txt_zang2));
        waitFor(() -> praises(id) == 0);
    }

    /** The post as the server lists it, or null. */
    private static JSONObject find(String postId) {
        try {
            JSONArray all = posts("");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("ID").equals(postId)) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int praises(String postId) {
        // optInt gives -1 when the post carries no PraiseCount.
        return find(postId).optInt("PraiseCount", -1);
    }

    /** Opens the newest post from the board as a tap on its row does. */
    private static LunTActivity openPost(ShequActivity shequ) {
        ListView list = listView(shequ, R.id.list_com);
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(row(shequ, 0), position, position);
        return (LunTActivity) open(shequ);
    }

    @Test
    public void j63ReadTheRepliesAndReply() throws Exception {
        String author = newMember(), me = newMember();
        String id = post(author, "有人去爬山吗", "");
        apiAs(author, "bbs", "cmd=AddReply&postID=" + id + "&replycontent=" + URLEncoder.encode("我先报名", "UTF-8"));
        ShequActivity shequ = shequ(me);
        LunTActivity lunt = openPost(shequ);
        waitFor(() -> texts(lunt).contains("评论1条"));
        settle();
        assertTrue(texts(lunt).contains(author + "(1楼)|"));

        TextView box = lunt.findViewById(R.id.edit_speak);
        ViewGroup replies = lunt.findViewById(R.id.layout_ppspeak);
        for (String reply : new String[] {"算我一个", "几点出发"}) {
            box.requestFocus();
            shadowOf(lunt).setCurrentFocus(box);   // Robolectric keeps the activity's focus apart
            box.setText(reply);
            lunt.findViewById(R.id.btn_send).performClick();
            waitFor(() -> replies.getChildCount() > 1 && text(replies.getChildAt(0), R.id.txt_comdata).equals(reply));
        }
        assertEquals(me + "(3楼)", text(replies.getChildAt(0), R.id.txt_comtitle));
        assertTrue(texts(lunt).contains("评论3条"));
        JSONArray server = api("bbs", "cmd=GetReplyList&pagesize=30&page=1&postID=" + id).getJSONArray("data");
        assertEquals("几点出发", server.getJSONObject(2).getString("ReplyContent"));
        assertEquals(3, server.getJSONObject(2).getInt("Floor"));

        lunt.findViewById(R.id.back).performClick();
        assertEquals(9, shadowOf(lunt).getResultCode());
        shadowOf(shequ).receiveResult(lunt.getIntent(), 9, shadowOf(lunt).getResultIntent());
        loaded(shequ);
        assertEquals("3", text(row(shequ, 0), R.id.lunt_pinlun));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start command runs the app
    public void j64WriteAPostWithSixPhotos() throws Exception {
        String me = newMember();
        ShequActivity shequ = shequ(me);
        shequ.findViewById(R.id.com_write).performClick();
        Intent writing = shadowOf(shequ).peekNextStartedActivity();
        WriteActivity write = (WriteActivity) open(shequ);
        type(write, R.id.edit_data, "新来的邻居,请多关照");
        for (int i = 0; i < 6; i++) {
            write.findViewById(R.id.get_camera1).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 相机
            Intent camera = nextStarted(write);
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(Paths.get("stubs/server/images/g" + (i + 3) + ".png"), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        }
        write.findViewById(R.id.get_camera1).performClick();
        assertEquals("图片最多只能添加6张哦~", ShadowToast.getTextOfLatestToast());

        write.findViewById(R.id.button_send).performClick();
        waitFor(write::isFinishing);
        assertEquals(9, shadowOf(write).getResultCode());
        shadowOf(shequ).receiveResult(writing, 9, shadowOf(write).getResultIntent());
        loaded(shequ);
        View row = row(shequ, 0);
        assertEquals("新来的邻居,请多关照", text(row, R.id.txt_comdata));
        assertEquals(6, ((ViewGroup) row.findViewById(R.id.layout_hscr)).getChildCount());
        String[] names = posts("").getJSONObject(0).getString("PostPic").split(",");
        assertEquals(6, names.length);
        for (String name : names) {
            assertTrue(name, name.matches("mypci\\d{14}[0-5]\\.jpg"));
            assertTrue(new URL("http://localhost:" + server.httpPort() + "/upload/" + name).openStream().readAllBytes().length > 0);
        }
    }

    @Test
    public void j65DeleteMyOwnPost() throws Exception {
        // The newest row belongs to the other member and hides its delete icon. This member's
        // post, one row down, shows the icon, and deleting it removes the post on screen and on
        // the server.
        String me = newMember(), other = newMember();
        String mine = post(me, "这条我要删掉", "");
        post(other, "别人的帖子", "");
        ShequActivity shequ = shequ(me);
        assertEquals(View.GONE, row(shequ, 0).findViewById(R.id.image_del).getVisibility());
        View row = row(shequ, 1);
        assertEquals("这条我要删掉", text(row, R.id.txt_comdata));
        row.findViewById(R.id.image_del).performClick();
        waitForToast("删除成功");
        assertFalse(texts(shequ).contains("这条我要删掉"));
        assertNull(find(mine));
    }

    @Test
    public void j66FindALocalServiceAndCallIt() throws Exception {
        ShequActivity shequ = shequ(newMember());
        ViewGroup grid = row(shequ, -1).findViewById(R.id.grid);
        ((android.widget.GridView) grid).performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(shequ).peekNextStartedActivity();
        assertEquals("家政", intent.getStringExtra("name"));
        Activity services = open(shequ);
        assertEquals(ServerActivity.class, services.getClass());
        waitFor(() -> texts(services).contains("好帮手家政|科技园路3号|洁净保洁|"));
        ListView list = services.findViewById(R.id.list_comserver);
        list.getChildAt(0).findViewById(R.id.ser_phone).performClick();
        Intent call = nextStarted(services);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000011", call.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoPostGetsThroughAfterTheScreenIsRebuiltAndTheNetworkFails() throws Exception {
        ShequActivity shequ = shequ(newMember());
        shequ.findViewById(R.id.com_write).performClick();
        ActivityController<WriteActivity> writing = Robolectric.buildActivity(WriteActivity.class, nextStarted(shequ)).setup();
        writing.get().findViewById(R.id.get_camera1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 相机
        Intent camera = nextStarted(writing.get());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/server/images/g3.png"), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        WriteActivity write = writing.recreate().get();   // the system rebuilt the screen while the camera ran
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        type(write, R.id.edit_data, "拍了一张");

        String host = HttpGetBack.farmurl;
        HttpGetBack.farmurl = "localhost:1";   // the server cannot be reached: the picture does not go up
        try {
            write.findViewById(R.id.button_send).performClick();
            waitForToast("网络连接失败,请重试");
        } finally {
            HttpGetBack.farmurl = host;
        }
        ConnectivityManager net = (ConnectivityManager) write.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline send.
        NetworkInfo on = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);   // the picture goes up, then the network drops
        write.findViewById(R.id.button_send).performClick();
        waitForToast("网络不给力，请确认您的网络连接");
        shadowOf(net).setActiveNetworkInfo(on);
        write.findViewById(R.id.button_send).performClick();
        waitFor(write::isFinishing);
        assertEquals("拍了一张", posts("").getJSONObject(0).getString("PostContent"));
        assertEquals(1, posts("").getJSONObject(0).getString("PostPic").split(",").length);
    }

    @Test
    public void aGalleryPictureIsAddedFromItsDocumentAddress() throws Exception {
        ShequActivity shequ = shequ(newMember());
        shequ.findViewById(R.id.com_write).performClick();
        WriteActivity write = (WriteActivity) open(shequ);
        write.findViewById(R.id.get_camera1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 本地
        Intent pick = nextStarted(write);
        // The picker answers a document of the phone's storage; its row has no _data column.
        ResolveInfo storage = new ResolveInfo();
        storage.providerInfo = new ProviderInfo();
        storage.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(write.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), storage);
        Uri picture = DocumentsContract.buildDocumentUri(storage.providerInfo.authority, "primary:DCIM/p.png");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][] {{"p.png"}});
        shadowOf(write.getContentResolver()).setCursor(picture, row);
        ViewGroup pictures = write.findViewById(R.id.hscroolview);
        int before = pictures.getChildCount();
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(before + 1, pictures.getChildCount());
    }

    @Test
    public void theBoardScrollsWhileItReloadsForAReplySent() throws Exception {
        String me = newMember();
        for (int i = 1; i <= 10; i++) {
            post(me, "往下翻" + i, "");
        }
        ShequActivity shequ = shequ(me);
        LunTActivity lunt = openPost(shequ);
        shadowOf(shequ).receiveResult(lunt.getIntent(), 9, lunt.getIntent());   // a reply was sent there
        ListView list = listView(shequ, R.id.list_com);
        list.scrollListBy(list.getHeight());   // the user scrolls on before the posts are back
        loaded(shequ);
    }

    @Test
    public void aPostWrittenWhileThePagesLoadShowsEachPostOnce() throws Exception {
        String me = newMember();
        for (int i = 1; i <= 16; i++) {
            post(me, "第" + i + "条", "");
        }
        Activity main = startLoggedIn(me);
        ShequActivity shequ;
        Field api = StandInServer.class.getDeclaredField("api");
        api.setAccessible(true);
        synchronized (api.get(server)) {   // a slow network: the server answers when this block ends
            shequ = (ShequActivity) tapEntryAndOpen(main, R.id.menu_community);
            shequ.findViewById(R.id.com_write).performClick();
            Intent writing = shadowOf(shequ).peekNextStartedActivity();
            shadowOf(shequ).receiveResult(writing, 9, writing);   // a post was written meanwhile
        }
        loaded(shequ);
        assertEquals(posts(app().getCommunityID()).length(), shown(shequ));
    }

    @Test
    public void postsAndRepliesArePagedToTheEmptyPage() throws Exception {
        String me = newMember();
        String last = null;
        for (int i = 1; i <= 16; i++) {
            last = post(me, "第" + i + "帖", "");
        }
        for (int i = 1; i <= 31; i++) {
            apiAs(me, "bbs", "cmd=AddReply&postID=" + last + "&replycontent=r" + i);
        }
        ShequActivity shequ = shequ(me);   // waits until every post of every page is shown
        assertTrue(shown(shequ) > 16);
        assertEquals("第16帖", text(row(shequ, 0), R.id.txt_comdata));

        LunTActivity lunt = openPost(shequ);
        waitFor(() -> texts(lunt).contains("评论31条"));
        settle();
        ViewGroup replies = lunt.findViewById(R.id.layout_ppspeak);
        assertEquals(31, replies.getChildCount());
        assertEquals(me + "(31楼)", text(replies.getChildAt(0), R.id.txt_comtitle));
        assertEquals(me + "(1楼)", text(replies.getChildAt(30), R.id.txt_comtitle));
    }

    @Test
    public void aLikeCountsOncePerMemberAndOnlyTheAuthorDeletes() throws Exception {
        String author = newMember(), a = newMember(), b = newMember();
        String id = post(author, "规则", "");
        apiAs(a, "bbs", "cmd=AddPraise&PostID=" + id);
        apiAs(a, "bbs", "cmd=AddPraise&PostID=" + id);
        assertEquals(1, praises(id));
        apiAs(b, "bbs", "cmd=AddPraise&PostID=" + id);
        assertEquals(2, praises(id));
        apiAs(a, "bbs", "cmd=CanclePraise&PostID=" + id);
        assertEquals(1, praises(id));

        JSONObject refused = apiAs(a, "bbs", "cmd=DelPost&postID=" + id);
        assertNotEquals("0", refused.getString("code"));
        assertEquals(1, praises(id));   // the post is still there
    }
}
