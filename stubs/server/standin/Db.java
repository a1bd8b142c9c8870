// Stand-in for the app server's database: the in-memory tables, filled from seed.json at start.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Field names are the JSON keys the app reads, so rows go out through Gson as they are. */
final class Db {
    static final class Member {
        int ID, Sex, Integral, SendMoney;
        String Mobile = "", Password = "", Token = "", Nickname = "", Birthday = "", Photo = "", Mail = "",
                InvitationCode = "", CommunityID = "", CommunityName = "";
        transient String signDate = "";
    }
    static final class Goods {
        int ID, GoodsTypeID, GoodsNum, GoodsSaleNum, IntegraNum, GoodsSaleType, IsHomepage, ReplyNum;
        float MarketPrice, Price, Freight;
        double GoodsReplyRate;
        String GoodsName = "", shortDescribe = "", Standard = "", StorageMode = "", HomeImage = "", HomePageImage = "",
                Image1 = "", ImageList = "", GoodsDescribe = "", Remak = "", Video1 = "", Video2 = "", SaleArea = "";
    }
    static final class Size { int ID, GoodsID; String SizeName = "", Price = "0"; }
    static final class GoodsType { int ID, FatherTypeID; String Name = "", Photo = ""; }
    static final class GroupBuy { int GoodsID, Hours, State; float Price; }
    static final class Ad { int ID, ADType, LinkType, GoodsID, Sort; String ADTitle = "", Image = ""; }
    static final class SaleArea { String AreaCode = "", AreaName = ""; }
    static final class BlessType { int ID; String TypeName = ""; }
    static final class Bless { int ID, TypeID; String BlessData = ""; }
    static final class Community { String CommunityID = "", CommunityName = "", RegionName = "", DetailAddress = ""; }
    static final class Store {
        String ID = "", CommunityID = "", StoreName = "", DetailAddress = "", Principal = "", PrincipalMobile = "",
                FixTel = "", Mail = "";
        float Longitude, Latitude;
    }
    static final class ServiceType { int ID, Sort; String Name = "", Image = ""; }
    static final class Service { int ID, ServiceTypeID; String RegionCode = "", ServiceName = "", DetailAddress = "", PrincipalMobile = ""; }
    static final class Address {
        int ID, MemberID, IsDefaultAddress = 1;
        String ReceiveName = "", ReceiveMobile = "", ReceiveRegionCode = "", ReceiveRegionName = "", ReceiveDetailAddress = "";
    }
    static final class CartItem { int ID, MemberID, GoodsID, GoodsNum; String StandardID = ""; }
    static final class Order {
        int ID, MemberID, OrderState, OrderType, PayType, Points;
        float TotalPrice, RealPrice, Freight, PointsDiscount;
        String OrderID = "", OrderNO = "", Remark = "", BlessID = "", ReceiveName = "", ReceiveMobile = "",
                ReceiveRegionCode = "", ReceiveRegionName = "", ReceiveDetailAddress = "", OrderTime = "", PayTime = "",
                SendTime = "", ReceiptTime = "", CancelTime = "", CancelSeason = "", ExpressName = "", ExpressNO = "",
                SendUser = "", PayAccount = "", PayInfo = "", ReturnSeason = "", Image1 = "", Image2 = "", Image3 = "";
    }
    static final class OrderLine {
        int ID, GoodsID, GoodsNum, ReplyState;
        float GoodsPrice, GoodsTotalPrice;
        String OrderID = "", GoodsName = "", GoodsStandard = "", SizeName = "", StandardID = "", Image = "";
    }
    static final class Reply {
        int ID, MemberID, GoodsID, OrderID, OrdersProductID, Score;
        String ReplyContent = "", Image1 = "", Image2 = "", Image3 = "", ReplyTime = "";
    }
    static final class IntegralLog {
        int MemberID;
        String IntegralType = "", IntegralNum = "", IntegralDescription = "", CreateTime = "";
    }
    static final class Message { int MemberID, MessageType; String Message = "", SendTime = "", OrderID = ""; }
    static final class Opinion { String Content = "", contact = "", time = ""; }
    static final class Post {
        int ID, BoardID, MemberID, State, ReplayCount, PraiseCount, BrowseCount, ShareCount;
        String CommunityID = "", PostTitle = "", PostContent = "", PostPic = "", PostTime = "";
    }
    static final class PostReply { int ID, PostID, MemberID, Floor; String ReplyContent = "", ReplyTime = "", RefReplyID = ""; }
    static final class Version { String Version = "1.0", Apk = "app.apk"; }
    /** The phone's one WeChat account, which WeChat's sign-in stand-in answers for. */
    static final class WeChatAccount { int sex; String openid = "", nickname = "", photo = ""; }

    List<GoodsType> goodsTypes = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<Size> sizes = new ArrayList<>();
    List<GroupBuy> groupBuys = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();
    List<String> hotFinds = new ArrayList<>();
    List<SaleArea> saleAreas = new ArrayList<>();
    List<BlessType> blessTypes = new ArrayList<>();
    List<Bless> blesses = new ArrayList<>();
    List<Community> communities = new ArrayList<>();
    List<Store> stores = new ArrayList<>();
    List<ServiceType> serviceTypes = new ArrayList<>();
    List<Service> services = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<PostReply> postReplies = new ArrayList<>();
    Version version = new Version();
    WeChatAccount weChat = new WeChatAccount();
    // Tables that start empty.
    List<CartItem> cart = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<OrderLine> lines = new ArrayList<>();
    List<Reply> replies = new ArrayList<>();
    List<IntegralLog> integralLogs = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Opinion> opinions = new ArrayList<>();
    Set<String> collects = new LinkedHashSet<>();   // "memberID:goodsID", in insertion order
    Set<String> praises = new LinkedHashSet<>();    // "postID:memberID"
    Map<String, String> codes = new HashMap<>();    // mobile -> last SMS code
    transient int seq = 1000;

    static Db load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Db db = new Gson().fromJson(r, Db.class);   // lenient: the leading // comment is skipped
            db.seq = 1000;
            return db;
        }
    }

    int nextId() { return ++seq; }
}
