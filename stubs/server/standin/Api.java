// Stand-in for the app server's command handlers (/Handle/api/<module>.ashx?cmd=...): real work on Db.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.Db.*;

final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String TIMEOUT = "登录超时,请重新登录";

    /** A failure answer: code other than "0", data the message the app toasts. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this("2", msg); }
    }

    /** Request parameters: names case-insensitive, "null" read as empty. */
    static final class P {
        final Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String s(String k) {
            String v = m.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }
        int i(String k, int def) {
            try { return (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }
    }

    private final Db db;
    private final long started = System.currentTimeMillis();
    private final SecureRandom rnd = new SecureRandom();

    Api(Db db) { this.db = db; }

    synchronized String validateCode(String mobile) { return db.codes.get(mobile); }

    synchronized List<String> opinions() { return db.opinions.stream().map(o -> o.Content + "|" + o.contact).collect(Collectors.toList()); }

    /** Runs one command and answers the JSON envelope. */
    synchronized String handle(String module, P p, String host) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Object data = run(module.toLowerCase(), p.s("cmd"), p, host);
            out.put("code", "0");
            out.put("data", data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("data", f.getMessage());
        } catch (RuntimeException e) {   // still a JSON answer with HTTP 200, as the app expects
            e.printStackTrace();
            out.put("code", "2");
            out.put("data", "服务器错误: " + e);
        }
        return GSON.toJson(out);
    }

    private Object run(String module, String cmd, P p, String host) {
        switch (module + "." + cmd.toLowerCase()) {
            case "member.login": return login(p);
            case "member.regist": return regist(p);
            case "member.checkmobile": return member(p.s("mobile")) == null ? "0" : "1";
            case "member.getvalidatecode": return validateCode(p);
            case "member.resetpassword": return resetPassword(p);
            case "member.updatepassword": return updatePassword(p);
            case "member.updatemember": return updateMember(p);
            case "member.getaddresslist": return addressList(p);
            case "member.addaddress": return saveAddress(p, null);
            case "member.editaddress": return saveAddress(p, address(auth(p), p));
            case "member.deladdress": { Address a = address(auth(p), p); db.addresses.remove(a); return "删除地址成功"; }
            case "member.addsignin": return signIn(p);
            case "member.addintegral": integral(auth(p), 2, 2, "分享奖励"); return "";
            case "member.getintegrallist": return integralList(p);
            case "member.backopinion": return backOpinion(p);
            case "member.getblesstype": return db.blessTypes;
            case "member.getbless": {
                String type = p.s("type");
                return page(filter(db.blesses, b -> type.isEmpty() || String.valueOf(b.TypeID).equals(type)), p);
            }
            case "goods.getgoodslist": return goodsList(p);
            case "goods.getgoodsdetail": return goodsDetail(p);
            case "goods.getgoodssize": return filter(db.sizes, s -> s.GoodsID == p.i("GoodsID", -1));
            case "goods.collectgoods": return collect(p);
            case "goods.getmycollectgoods": return myCollects(p);
            case "goods.getgoodstypelist": return filter(db.goodsTypes, t -> t.FatherTypeID == p.i("fatherTypeID", -1));
            case "goods.getmaingoods": return mainGoods();
            case "goods.getsalearealist": return page(db.saleAreas, p);
            case "shopping.addshoppingcart": return addCart(p);
            case "shopping.getshoppingcartlist": return cartList(p);
            case "shopping.editshoppingcart": return editCart(p);
            case "shopping.delshoppingcart": return delCart(p);
            case "shopping.addorder": return addOrder(p);
            case "shopping.getorderlist": return p.s("OrderID").isEmpty() ? orderList(p) : oneOrder(p);
            case "shopping.editorderstate": return editOrderState(p);
            case "shopping.getordernum": return orderNum(p);
            case "shopping.addorderreturn": return orderReturn(p);
            case "shopping.getreplybygoods": return replyByGoods(p);
            case "shopping.getreplybyuser": return replyByUser(p);
            case "shopping.delreply": return delReply(p);
            case "shopping.addreply": return addGoodsReply(p);
            case "base.getad": return sorted(filter(db.ads, a -> a.ADType == p.i("ADType", 1)), Comparator.comparingInt(a -> a.Sort));
            case "base.gethotfind": return page(db.hotFinds.stream().map(n -> map("Name", n)).collect(Collectors.toList()), p);
            case "base.getmessage": return messages(p);
            case "community.getcommunitylist": return db.communities.stream().map(c -> with(c, "ID", c.CommunityID)).collect(Collectors.toList());
            case "community.getstorelist": {
                String c = p.s("CommunityID");
                return filter(db.stores, s -> c.isEmpty() || s.CommunityID.equals(c));
            }
            case "community.getservicetypelist":
                return sorted(db.serviceTypes, Comparator.<ServiceType>comparingInt(t -> t.Sort).thenComparing(t -> t.Name));
            case "community.getservicelist": {
                int type = p.i("ServiceTypeID", -1);
                String region = p.s("RegionCode");
                return page(filter(db.services, s -> s.ServiceTypeID == type && (region.isEmpty() || s.RegionCode.equals(region))), p);
            }
            case "bbs.getpostlist": return postList(p);
            case "bbs.addpost": return addPost(p);
            case "bbs.delpost": return delPost(p);
            case "bbs.addpraise": return praise(p, true);
            case "bbs.canclepraise": return praise(p, false);
            case "bbs.getreplylist": return page(sorted(filter(db.postReplies, r -> r.PostID == p.i("postID", -1)),
                    Comparator.comparingInt(r -> r.Floor)), p).stream().map(this::postReplyJson).collect(Collectors.toList());
            case "bbs.addreply": return addPostReply(p);
            case "update.": return update(p, host);
            default: throw new Fail("未知的请求: " + module + " " + cmd);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String netDate(long ms) { return "/Date(" + ms + "+0800)/"; }
    static String plainDate(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    /** A fresh random token: 32 hex digits. */
    static String token(SecureRandom rnd) {
        byte[] t = new byte[16];
        rnd.nextBytes(t);
        StringBuilder hex = new StringBuilder();
        for (byte b : t) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The row as JSON plus extra keys. */
    static JsonObject with(Object row, Object... kv) {
        JsonObject o = GSON.toJsonTree(row).getAsJsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    static <T> List<T> sorted(List<T> list, Comparator<? super T> c) {
        List<T> l = new ArrayList<>(list);
        l.sort(c);
        return l;
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> l = new ArrayList<>(list);
        java.util.Collections.reverse(l);
        return l;
    }

    /** Real paging: page <= 0 is 1, past the end is empty. */
    static <T> List<T> page(List<T> list, P p) {
        int size = p.i("pagesize", 20), page = Math.max(1, p.i("page", 1));
        if (size <= 0) size = 20;
        int from = (page - 1) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private Member member(String mobile) { return find(db.members, m -> m.Mobile.equals(mobile)); }
    private Member memberById(int id) { return find(db.members, m -> m.ID == id); }
    private Goods goods(int id) { return find(db.goods, g -> g.ID == id); }

    /** The member named by memberID whose token matches, else code "1". */
    private Member auth(P p) {
        Member m = memberById(p.i("memberID", -1));
        if (m == null || !m.Token.equals(p.s("token"))) throw new Fail("1", TIMEOUT);
        return m;
    }

    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(db.codes.get(mobile))) throw new Fail("验证码错误");
        db.codes.remove(mobile);
    }

    private void integral(Member m, int type, int num, String description) {
        m.Integral += num;
        IntegralLog l = new IntegralLog();
        l.MemberID = m.ID;
        l.IntegralType = String.valueOf(type);
        l.IntegralNum = String.valueOf(num);
        l.IntegralDescription = description;
        l.CreateTime = netDate(System.currentTimeMillis());
        db.integralLogs.add(l);
    }

    private Message message(int memberId, int type, String text) {
        Message msg = new Message();
        msg.MemberID = memberId;
        msg.MessageType = type;
        msg.Message = text;
        msg.SendTime = netDate(System.currentTimeMillis());
        db.messages.add(msg);
        return msg;
    }

    private String firstImage(Goods g) { return g.ImageList.split("\\|")[0]; }

    private List<Integer> typeTree(int root) {
        List<Integer> ids = new ArrayList<>(List.of(root));
        for (int i = 0; i < ids.size(); i++) {
            int parent = ids.get(i);
            db.goodsTypes.stream().filter(t -> t.FatherTypeID == parent).forEach(t -> ids.add(t.ID));
        }
        return ids;
    }

    // ---------------------------------------------------------------- member

    private Map<String, Object> userJson(Member m) {
        int cartCount = db.cart.stream().filter(c -> c.MemberID == m.ID).mapToInt(c -> c.GoodsNum).sum();
        return map("ID", String.valueOf(m.ID), "Mobile", m.Mobile, "Token", m.Token, "Nickname", m.Nickname, "Sex", m.Sex,
                "Birthday", m.Birthday, "Photo", m.Photo, "Mail", m.Mail, "InvitationCode", m.InvitationCode,
                "CommunityID", m.CommunityID, "CommunityName", m.CommunityName, "CartGoodsCount", cartCount,
                "IsSign", today().equals(m.signDate) ? "1" : "0", "Integral", String.valueOf(m.Integral), "SendMoney", m.SendMoney);
    }

    private Object login(P p) {
        Member m = member(p.s("u"));
        if (m == null || !m.Password.equalsIgnoreCase(p.s("p"))) throw new Fail("用户名或密码错误");
        return userJson(m);
    }

    private Object regist(P p) {
        String mobile = p.s("mobile");
        if (mobile.isEmpty() || p.s("password").isEmpty()) throw new Fail("请输入手机号和密码");
        if (member(mobile) != null) throw new Fail("手机号已注册");
        if (p.i("Type", 0) != 1) checkCode(mobile, p.s("ValidateCode"));
        Member m = new Member();
        m.ID = db.nextId();
        m.Mobile = mobile;
        m.Password = p.s("password");
        m.Sex = p.i("sex", 0);
        m.Nickname = p.s("NickName").isEmpty() ? mobile : p.s("NickName");
        m.InvitationCode = p.s("RecommendCode");
        m.Token = token(rnd);
        db.members.add(m);
        integral(m, 1, 10, "注册奖励");
        Member referrer = m.InvitationCode.isEmpty() ? null : member(m.InvitationCode);
        if (referrer != null) integral(referrer, 3, 10, "推荐奖励");
        message(m.ID, 1, "欢迎注册,赠送您10积分");
        return "";
    }

    private Object validateCode(P p) {
        String mobile = p.s("mobile");
        if (!mobile.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
        String code = String.format("%06d", rnd.nextInt(1000000));
        db.codes.put(mobile, code);
        // The code is only printed to the console and kept for validateCode(String), so no text
        // message goes out.
        System.out.println("[standin] SMS code for " + mobile + ": " + code);
        return "验证码已发送";
    }

    private Object resetPassword(P p) {
        Member m = member(p.s("mobile"));
        if (m == null) throw new Fail("该手机号未注册");
        checkCode(m.Mobile, p.s("ValidateCode"));
        if (p.s("newpassword").isEmpty()) throw new Fail("请输入新密码");
        m.Password = p.s("newpassword");
        return "密码修改成功";
    }

    private Object updatePassword(P p) {
        Member m = auth(p);
        if (!m.Password.equalsIgnoreCase(p.s("oldpassword"))) throw new Fail("原密码错误");
        if (p.s("newpassword").isEmpty()) throw new Fail("请输入新密码");
        m.Password = p.s("newpassword");
        return "修改密码成功";
    }

    private Object updateMember(P p) {
        Member m = auth(p);
        String mobile = p.s("Mobile"), code = p.s("InvitationCode"), community = p.s("CommunityID");
        if (!mobile.isEmpty() && !mobile.equals(m.Mobile) && member(mobile) != null) throw new Fail("该手机号已被使用");
        if (!code.isEmpty() && !m.InvitationCode.isEmpty() && !code.equals(m.InvitationCode)) throw new Fail("推荐码只能更改一次");
        Community c = community.isEmpty() ? null : find(db.communities, x -> x.CommunityID.equals(community));
        if (!community.isEmpty() && c == null) throw new Fail("社区不存在");
        if (!mobile.isEmpty()) m.Mobile = mobile;
        if (!code.isEmpty()) m.InvitationCode = code;
        if (c != null) { m.CommunityID = c.CommunityID; m.CommunityName = c.CommunityName; }
        if (p.m.containsKey("nickname")) m.Nickname = p.s("nickname");
        if (p.m.containsKey("sex")) m.Sex = p.i("sex", m.Sex);
        if (p.m.containsKey("photo")) m.Photo = p.s("photo");
        if (p.m.containsKey("birthday")) m.Birthday = p.s("birthday");
        return "ok";
    }

    private Address address(Member m, P p) {
        Address a = find(db.addresses, x -> x.ID == p.i("AddressID", -1) && x.MemberID == m.ID);
        if (a == null) throw new Fail("地址不存在");
        return a;
    }

    private Object addressList(P p) {
        Member m = auth(p);
        List<Address> list = newestFirst(filter(db.addresses, a -> a.MemberID == m.ID));
        if (p.i("getDefault", 0) != 1 || list.isEmpty()) return list;
        Address def = find(list, a -> a.IsDefaultAddress == 0);
        return List.of(def != null ? def : list.get(0));
    }

    private Object saveAddress(P p, Address a) {
        Member m = auth(p);
        if (p.s("ReceiveName").isEmpty() || p.s("ReceiveMobile").isEmpty() || p.s("ReceiveDetailAddress").isEmpty())
            throw new Fail("请填写完整的收货信息");
        if (a == null) {
            a = new Address();
            a.ID = db.nextId();
            a.MemberID = m.ID;
            db.addresses.add(a);
        }
        a.ReceiveName = p.s("ReceiveName");
        a.ReceiveMobile = p.s("ReceiveMobile");
        a.ReceiveRegionName = p.s("ReceiveRegionName");
        a.ReceiveDetailAddress = p.s("ReceiveDetailAddress");
        a.ReceiveRegionCode = p.s("ReceiveRegionCode");
        a.IsDefaultAddress = p.i("IsDefaultAdress", p.i("IsDefaultAddress", 1)) == 0 ? 0 : 1;
        if (a.IsDefaultAddress == 0) {
            for (Address o : db.addresses) if (o.MemberID == m.ID && o != a) o.IsDefaultAddress = 1;
        }
        return String.valueOf(a.ID);
    }

    private Object signIn(P p) {
        Member m = auth(p);
        if (today().equals(m.signDate)) throw new Fail("今天已签到");
        m.signDate = today();
        integral(m, 4, 5, "每日签到");
        return "签到成功,获得5积分";
    }

    private Object integralList(P p) {
        Member m = auth(p);
        return map("total", String.valueOf(m.Integral), "rows", page(newestFirst(filter(db.integralLogs, l -> l.MemberID == m.ID)), p));
    }

    private Object backOpinion(P p) {
        if (p.s("Content").isEmpty()) throw new Fail("请输入反馈内容");
        Opinion o = new Opinion();
        o.Content = p.s("Content");
        o.contact = p.s("contact");
        o.time = plainDate(System.currentTimeMillis());
        db.opinions.add(o);
        return "感谢您的反馈";
    }

    // ---------------------------------------------------------------- goods

    private Object goodsList(P p) {
        List<Integer> types = p.s("GoodsType").isEmpty() ? null : typeTree(p.i("GoodsType", -1));
        String saleType = p.s("GoodsSaleType"), name = p.s("goodsName");
        List<Goods> list = filter(db.goods, g -> (types == null || types.contains(g.GoodsTypeID))
                && (p.i("IsHomepage", 0) != 1 || g.IsHomepage == 1)
                // "1" lists points goods; "0" lists the goods sold for money (normal and buy-now only)
                && (saleType.isEmpty() || (saleType.equals("1") ? g.GoodsSaleType == 1 : g.GoodsSaleType != 1))
                && (name.isEmpty() || g.GoodsName.contains(name) || g.shortDescribe.contains(name)));
        Comparator<Goods> c;
        switch (p.i("OrderBy", 0)) {
            case 1: c = Comparator.comparingDouble(g -> g.Price); break;
            case 2: c = Comparator.<Goods>comparingDouble(g -> g.Price).reversed(); break;
            case 3: c = Comparator.comparingInt(g -> g.GoodsSaleNum); break;
            case 4: c = Comparator.<Goods>comparingInt(g -> g.GoodsSaleNum).reversed(); break;
            default: c = Comparator.comparingInt(g -> g.ID);
        }
        return page(sorted(list, c), p);
    }

    private boolean collected(int memberId, int goodsId) { return db.collects.contains(memberId + ":" + goodsId); }

    private Object goodsDetail(P p) {
        Goods g = goods(p.i("GoodsID", -1));
        if (g == null) throw new Fail("商品不存在");
        return List.of(with(g, "IsCollect", collected(p.i("memberID", -1), g.ID) ? 1 : 0));
    }

    private Object collect(P p) {
        Member m = auth(p);
        Goods g = goods(p.i("GoodsID", -1));
        if (g == null) throw new Fail("商品不存在");
        if (p.i("Flag", 1) == 1) {
            db.collects.add(m.ID + ":" + g.ID);
            return "收藏成功";
        }
        db.collects.remove(m.ID + ":" + g.ID);
        return "取消收藏成功";
    }

    private Object myCollects(P p) {
        int id = p.i("memberID", -1);
        if (memberById(id) == null) throw new Fail("1", TIMEOUT);
        List<Goods> list = new ArrayList<>();
        for (String c : newestFirst(new ArrayList<>(db.collects))) {
            String[] mg = c.split(":");
            if (mg[0].equals(String.valueOf(id))) list.add(goods(Integer.parseInt(mg[1])));
        }
        return page(list, p);
    }

    private Object mainGoods() {
        List<JsonObject> group = new ArrayList<>();
        for (GroupBuy b : db.groupBuys) {
            Goods g = goods(b.GoodsID);
            if (g == null) continue;
            group.add(with(g, "Price", b.Price, "MarketPrice", g.Price, "State", b.State, "StartTime", netDate(started),
                    "EndTime", netDate(started + b.Hours * 3600_000L)));
        }
        List<Integer> cakes = typeTree(1), flowers = typeTree(2);
        return map("GroupBuy", group,
                "MainFlower", filter(db.goods, g -> g.IsHomepage == 1 && g.GoodsSaleType != 1 && flowers.contains(g.GoodsTypeID)),
                "MainCake", filter(db.goods, g -> g.IsHomepage == 1 && g.GoodsSaleType != 1 && cakes.contains(g.GoodsTypeID)),
                "MainPoint", filter(db.goods, g -> g.IsHomepage == 1 && g.GoodsSaleType == 1));
    }

    // ---------------------------------------------------------------- cart

    private Size size(Goods g, String standardId) {
        return find(db.sizes, s -> s.GoodsID == g.ID && String.valueOf(s.ID).equals(standardId));
    }

    private Object addCart(P p) {
        Member m = auth(p);
        Goods g = goods(p.i("GoodsID", -1));
        int num = p.i("GoodsNum", 1);
        String std = p.s("StandardID");
        if (g == null) throw new Fail("商品不存在");
        if (g.GoodsSaleType != 0) throw new Fail(g.GoodsSaleType == 1 ? "积分商品请直接兑换" : "该商品只能立即购买");
        if (num < 1) throw new Fail("购买数量有误");
        boolean hasSizes = db.sizes.stream().anyMatch(s -> s.GoodsID == g.ID);
        if (hasSizes ? size(g, std) == null : !std.isEmpty()) throw new Fail("请选择规格");
        CartItem c = find(db.cart, x -> x.MemberID == m.ID && x.GoodsID == g.ID && x.StandardID.equals(std));
        if (c == null) {
            c = new CartItem();
            c.ID = db.nextId();
            c.MemberID = m.ID;
            c.GoodsID = g.ID;
            c.StandardID = std;
            db.cart.add(c);
        }
        c.GoodsNum += num;
        return "加入购物车成功";
    }

    private Object cartList(P p) {
        Member m = auth(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (CartItem c : newestFirst(filter(db.cart, x -> x.MemberID == m.ID))) {
            Goods g = goods(c.GoodsID);
            Size s = size(g, c.StandardID);
            rows.add(map("ID", c.ID, "GoodsID", g.ID, "GoodsName", g.GoodsName, "GoodsSaleTypeID", String.valueOf(g.GoodsTypeID),
                    "GoodsSaleType", String.valueOf(g.GoodsSaleType), "Standard", g.Standard, "MarketPrice", g.MarketPrice,
                    "Price", s != null ? Float.parseFloat(s.Price) : g.Price, "Freight", g.Freight, "Image1", firstImage(g),
                    "GoodsNum", c.GoodsNum, "GoodsSaleNum", g.GoodsSaleNum, "StandardID", c.StandardID,
                    "SizeName", s != null ? s.SizeName : ""));
        }
        return rows;
    }

    private Object editCart(P p) {
        Member m = auth(p);
        int id = p.i("ID", -1), goodsId = p.i("GoodsID", -1), num = p.i("GoodsNum", 0);
        CartItem c = find(db.cart, x -> x.MemberID == m.ID && x.ID == id);
        if (c == null) c = find(db.cart, x -> x.MemberID == m.ID && x.GoodsID == goodsId);
        if (c == null) throw new Fail("购物车中没有该商品");
        if (num < 1) throw new Fail("数量不能小于1");
        c.GoodsNum = num;
        return "修改成功";
    }

    private Object delCart(P p) {
        Member m = auth(p);
        boolean byId = !p.s("ID").isEmpty();
        List<String> ids = Arrays.asList((byId ? p.s("ID") : p.s("GoodsID")).split(","));
        db.cart.removeIf(c -> c.MemberID == m.ID && ids.contains(String.valueOf(byId ? c.ID : c.GoodsID)));
        return "删除成功";
    }

    // ---------------------------------------------------------------- orders

    private static String key(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) return e.getValue().getAsString().trim();
        }
        return "";
    }

    private Object addOrder(P p) {
        Member m = auth(p);
        Address a = find(db.addresses, x -> x.ID == p.i("ReceiveID", -1) && x.MemberID == m.ID);
        if (a == null) throw new Fail("请选择收货地址");
        JsonArray items;
        try {
            items = JsonParser.parseString(p.s("OrderProduct")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("订单商品有误");
        }
        if (items.size() == 0) throw new Fail("请选择商品");
        int saleType = p.i("GoodsSaleType", 0), payType = saleType == 1 ? 4 : p.i("PayType", 1);
        Order o = new Order();
        o.ID = db.nextId();
        o.OrderID = String.valueOf(o.ID);
        List<OrderLine> lines = new ArrayList<>();
        float total = 0, freight = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            Goods g = goods(parseInt(key(it, "GoodsID")));
            if (g == null) throw new Fail("商品不存在");
            if ((g.GoodsSaleType == 1) != (payType == 4)) throw new Fail("积分商品只能用积分兑换");
            int num = parseInt(key(it, "GoodsNum"));
            if (num < 1) throw new Fail("购买数量有误");
            String std = key(it, "StandardID");
            Size s = size(g, std);
            if (s == null && db.sizes.stream().anyMatch(x -> x.GoodsID == g.ID)) throw new Fail("请选择规格");
            if (g.GoodsNum < num) throw new Fail("11", g.GoodsName + "库存不足");
            OrderLine l = new OrderLine();
            l.ID = db.nextId();
            l.OrderID = o.OrderID;
            l.GoodsID = g.ID;
            l.GoodsName = g.GoodsName;
            l.GoodsStandard = g.Standard;
            l.StandardID = s == null ? "" : std;
            l.SizeName = s == null ? "" : s.SizeName;
            l.GoodsNum = num;
            l.GoodsPrice = s == null ? g.Price : Float.parseFloat(s.Price);
            l.GoodsTotalPrice = l.GoodsPrice * num;
            l.Image = firstImage(g);
            lines.add(l);
            total += l.GoodsTotalPrice;
            freight += (int) g.Freight;
        }
        total += freight;
        if (payType == 4 && m.Integral < (int) total) throw new Fail("积分不足");
        o.MemberID = m.ID;
        o.OrderNO = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.ID;
        o.OrderType = saleType == 1 ? 1 : 0;
        o.PayType = payType;
        o.TotalPrice = o.RealPrice = total;
        o.Freight = freight;
        o.Remark = p.s("Remark");
        o.BlessID = p.s("BlessID");
        o.ReceiveName = a.ReceiveName;
        o.ReceiveMobile = a.ReceiveMobile;
        o.ReceiveRegionCode = a.ReceiveRegionCode;
        o.ReceiveRegionName = a.ReceiveRegionName;
        o.ReceiveDetailAddress = a.ReceiveDetailAddress;
        long now = System.currentTimeMillis();
        o.OrderTime = netDate(now);
        if (payType == 4) {
            integral(m, 9, -(int) total, "积分兑换 " + o.OrderNO);
            o.OrderState = 20;
            o.PayTime = netDate(now);
        } else if (payType == 2) {
            o.OrderState = 9;
        } else {
            o.OrderState = 10;
            o.PayInfo = payInfo(o);
        }
        for (OrderLine l : lines) {
            Goods g = goods(l.GoodsID);
            g.GoodsNum -= l.GoodsNum;
            g.GoodsSaleNum += l.GoodsNum;
            db.cart.removeIf(c -> c.MemberID == m.ID && c.GoodsID == l.GoodsID && c.StandardID.equals(l.StandardID));
        }
        db.orders.add(o);
        db.lines.addAll(lines);
        message(m.ID, 2, "您的订单" + o.OrderNO + "已提交").OrderID = o.OrderID;
        // The answer's Remark is what the app shows as the points given for paying.
        return with(o, "Remark", String.valueOf(points(o)));
    }

    private static int parseInt(String s) {
        try { return (int) Double.parseDouble(s); } catch (NumberFormatException e) { return -1; }
    }

    /** Points the order gives once received: one per yuan, none for points orders. */
    private static int points(Order o) { return o.OrderType == 1 ? 0 : (int) o.RealPrice; }

    /** The payment order string the pay SDK gets (no payment gateway here, so nothing signs it). */
    private static String payInfo(Order o) {
        String total = String.format("%.2f", o.RealPrice);
        if (o.PayType == 3) {
            return GSON.toJson(map("appId", "standin", "partnerId", "standin", "prepayId", "prepay" + o.OrderNO,
                    "nonceStr", o.OrderNO, "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "packageValue", "Sign=WXPay", "sign", "unsigned"));
        }
        return "partner=\"standin\"&out_trade_no=\"" + o.OrderNO + "\"&subject=\"订单" + o.OrderNO + "\"&total_fee=\""
                + total + "\"&sign=\"unsigned\"";
    }

    private boolean inStates(Order o, String states) {
        return states.isEmpty() || Arrays.asList(states.split(",")).contains(String.valueOf(o.OrderState));
    }

    private Object orderList(P p) {
        Member m = auth(p);
        String states = p.s("OrderState");
        List<Order> all = newestFirst(filter(db.orders, o -> o.MemberID == m.ID && o.OrderState != 46 && inStates(o, states)));
        List<Order> list = page(all, p);
        List<OrderLine> detail = new ArrayList<>();
        for (Order o : list) detail.addAll(filter(db.lines, l -> l.OrderID.equals(o.OrderID)));
        return map("total", String.valueOf(all.size()), "orders", list, "detail", detail);
    }

    private Object oneOrder(P p) {
        Member m = auth(p);
        Order o = find(db.orders, x -> x.OrderID.equals(p.s("OrderID")) && x.MemberID == m.ID && x.OrderState != 46);
        if (o == null) return map("total", "0", "orders", List.of(), "detail", List.of(), "Point", 0);
        return map("total", "1", "orders", List.of(o), "detail", filter(db.lines, l -> l.OrderID.equals(o.OrderID)), "Point", points(o));
    }

    private Order order(Member m, P p) {
        Order o = find(db.orders, x -> x.OrderID.equals(p.s("OrderID")) && x.MemberID == m.ID && x.OrderState != 46);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private Object editOrderState(P p) {
        Member m = auth(p);
        Order o = order(m, p);
        int to = p.i("OrderState", -1);
        String from;
        switch (to) {
            case 40: from = "20,30"; break;
            case 11: from = "9,10"; break;
            case 46: from = "11,12,21,22,40,43"; break;
            default: from = null;
        }
        if (from == null || !inStates(o, from)) throw new Fail("订单状态不允许此操作");
        setState(o, to);
        return "ok";
    }

    /** Moves an order to a state with what goes with it (times, points, a message); also used by tests. */
    void setState(Order o, int state) {
        String now = netDate(System.currentTimeMillis());
        o.OrderState = state;
        if (state == 20) o.PayTime = now;
        if (state == 30) o.SendTime = now;
        if (state == 11 || state == 12) o.CancelTime = now;
        if (state == 40) {
            o.ReceiptTime = now;
            if (points(o) > 0) integral(memberById(o.MemberID), 5, points(o), "购物奖励 " + o.OrderNO);
        }
        String[] names = {"20", "已付款", "30", "已发货", "40", "已确认收货", "11", "已取消", "12", "已取消", "41", "已申请退货",
                "42", "退货处理中", "43", "已退货", "44", "退货申请被拒绝", "46", "已删除"};
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equals(String.valueOf(state))) message(o.MemberID, 2, "您的订单" + o.OrderNO + names[i + 1]).OrderID = o.OrderID;
        }
    }

    synchronized boolean setOrderState(String orderIdOrNo, int state) {
        Order o = find(db.orders, x -> x.OrderID.equals(orderIdOrNo) || x.OrderNO.equals(orderIdOrNo));
        if (o == null) return false;
        setState(o, state);
        return true;
    }

    private Object orderNum(P p) {
        Member m = auth(p);
        List<Order> mine = filter(db.orders, o -> o.MemberID == m.ID);
        return map("PayNum", filter(mine, o -> inStates(o, "10")).size(), "SendNum", filter(mine, o -> inStates(o, "20,30")).size(),
                "ApplyNum", filter(mine, o -> inStates(o, "41,42")).size());
    }

    private Object orderReturn(P p) {
        Member m = auth(p);
        Order o = order(m, p);
        if (!inStates(o, "20,30,40")) throw new Fail("订单状态不允许此操作");
        if (p.s("ReturnSeason").isEmpty()) throw new Fail("请填写退货原因");
        o.ReturnSeason = p.s("ReturnSeason");
        o.Image1 = p.s("Image1");
        o.Image2 = p.s("Image2");
        o.Image3 = p.s("Image3");
        setState(o, 41);
        return "申请已提交";
    }

    // ---------------------------------------------------------------- goods comments

    private void replyStats(int goodsId) {
        Goods g = goods(goodsId);
        List<Reply> list = filter(db.replies, r -> r.GoodsID == goodsId);
        g.ReplyNum = list.size();
        g.GoodsReplyRate = list.isEmpty() ? 0 : Math.round(100.0 * filter(list, r -> r.Score >= 4).size() / list.size());
    }

    private Object replyByGoods(P p) {
        int goodsId = p.i("GoodsID", -1);
        List<Reply> all = newestFirst(filter(db.replies, r -> r.GoodsID == goodsId));
        List<Predicate<Reply>> kinds = List.of(r -> true, r -> r.Score >= 4, r -> r.Score == 3, r -> r.Score <= 2, r -> !r.Image1.isEmpty());
        Predicate<Reply> kind = kinds.get(Math.max(0, Math.min(4, p.i("replyType", 0))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Reply r : page(filter(all, kind), p)) {
            Member m = memberById(r.MemberID);
            rows.add(map("ID", r.ID, "Photo", m == null ? "" : m.Photo, "NickName", m == null ? "" : m.Nickname,
                    "ReplyTime", r.ReplyTime, "Score", r.Score, "ReplyContent", r.ReplyContent,
                    "Image1", r.Image1, "Image2", r.Image2, "Image3", r.Image3));
        }
        return map("total", filter(all, kind).size(), "ReplyNum", all.size(), "GoodReplyNum", filter(all, kinds.get(1)).size(),
                "MiddleReplyNum", filter(all, kinds.get(2)).size(), "BadReplyNum", filter(all, kinds.get(3)).size(),
                "ImageReplyNum", filter(all, kinds.get(4)).size(), "rows", rows);
    }

    private Object replyByUser(P p) {
        Member m = auth(p);
        List<Reply> mine = newestFirst(filter(db.replies, r -> r.MemberID == m.ID));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Reply r : page(mine, p)) {
            Goods g = goods(r.GoodsID);
            rows.add(map("ID", r.ID, "GoodsID", r.GoodsID, "GoodsName", g.GoodsName, "HomeImage", g.HomeImage,
                    "ReplyTime", r.ReplyTime, "Score", r.Score, "ReplyContent", r.ReplyContent,
                    "Image1", r.Image1, "Image2", r.Image2, "Image3", r.Image3));
        }
        return map("total", mine.size(), "rows", rows);
    }

    private Object delReply(P p) {
        Member m = auth(p);
        Reply r = find(db.replies, x -> x.ID == p.i("ReplyID", -1) && x.MemberID == m.ID);
        if (r == null) throw new Fail("评论不存在");
        db.replies.remove(r);
        replyStats(r.GoodsID);
        return "删除评论成功";
    }

    /** shopping AddReply: a comment on one received order line. */
    private Object addGoodsReply(P p) {
        Member m = auth(p);
        int lineId = p.i("OrdersProductID", -1), goodsId = p.i("GoodsID", -1);
        OrderLine l = find(db.lines, x -> x.ID == lineId
                || (lineId < 0 && x.OrderID.equals(p.s("OrderID")) && x.GoodsID == goodsId));
        Order o = l == null ? null : find(db.orders, x -> x.OrderID.equals(l.OrderID) && x.MemberID == m.ID);
        if (o == null) throw new Fail("订单不存在");
        if (o.OrderState != 40) throw new Fail("确认收货后才能评价");
        if (l.ReplyState == 1) throw new Fail("该商品已评价");
        if (p.s("ReplyContent").isEmpty()) throw new Fail("请输入评价内容");
        Reply r = new Reply();
        r.ID = db.nextId();
        r.MemberID = m.ID;
        r.GoodsID = l.GoodsID;
        r.OrderID = o.ID;
        r.OrdersProductID = l.ID;
        r.Score = Math.max(1, Math.min(5, p.i("Score", 5)));
        r.ReplyContent = p.s("ReplyContent");
        r.Image1 = p.s("Image1");
        r.Image2 = p.s("Image2");
        r.Image3 = p.s("Image3");
        r.ReplyTime = netDate(System.currentTimeMillis());
        db.replies.add(r);
        l.ReplyState = 1;
        replyStats(l.GoodsID);
        integral(m, 6, 5, "评价奖励");
        return "评价成功";
    }

    // ---------------------------------------------------------------- base

    private Object messages(P p) {
        Member m = member(p.s("mobile"));
        if (m == null || !m.Token.equals(p.s("token"))) throw new Fail("1", TIMEOUT);
        return newestFirst(filter(db.messages, x -> x.MemberID == m.ID));
    }

    // ---------------------------------------------------------------- bbs

    private JsonObject postJson(Post post, int viewer) {
        Member a = memberById(post.MemberID);
        return with(post, "MemberNickName", a == null ? "" : a.Nickname, "MemberPhoto", a == null ? "" : a.Photo,
                "IsPraise", db.praises.contains(post.ID + ":" + viewer) ? 1 : 0);
    }

    private JsonObject postReplyJson(PostReply r) {
        Member a = memberById(r.MemberID);
        return with(r, "MemberNickName", a == null ? "" : a.Nickname, "MemberPhoto", a == null ? "" : a.Photo);
    }

    private Object postList(P p) {
        int board = p.i("boardID", 1), viewer = p.i("memberID", -1);
        String community = p.s("CommunityID");
        List<Post> list = sorted(filter(db.posts, x -> x.BoardID == board
                        && (community.isEmpty() || x.CommunityID.isEmpty() || x.CommunityID.equals(community))),
                Comparator.<Post, String>comparing(x -> x.PostTime).thenComparingInt(x -> x.ID).reversed());
        return page(list, p).stream().map(x -> postJson(x, viewer)).collect(Collectors.toList());
    }

    private Object addPost(P p) {
        Member m = auth(p);
        if (p.s("postcontent").isEmpty() && p.s("PostPic").isEmpty()) throw new Fail("请输入内容");
        Post post = new Post();
        post.ID = db.nextId();
        post.BoardID = p.i("boardID", 1);
        post.CommunityID = m.CommunityID;
        post.MemberID = m.ID;
        post.PostTitle = p.s("posttitle");
        post.PostContent = p.s("postcontent");
        post.PostPic = p.s("PostPic");
        post.PostTime = plainDate(System.currentTimeMillis());
        post.State = 1;
        db.posts.add(post);
        return String.valueOf(post.ID);
    }

    private Post post(P p) {
        Post post = find(db.posts, x -> x.ID == p.i("postID", -1));
        if (post == null) throw new Fail("帖子不存在");
        return post;
    }

    private Object delPost(P p) {
        Member m = auth(p);
        Post post = post(p);
        if (post.MemberID != m.ID) throw new Fail("只能删除自己的帖子");
        db.posts.remove(post);
        db.postReplies.removeIf(r -> r.PostID == post.ID);
        db.praises.removeIf(k -> k.startsWith(post.ID + ":"));
        return "删除成功";
    }

    private Object praise(P p, boolean add) {
        Member m = auth(p);
        Post post = post(p);
        if (add) db.praises.add(post.ID + ":" + m.ID); else db.praises.remove(post.ID + ":" + m.ID);
        post.PraiseCount = (int) db.praises.stream().filter(k -> k.startsWith(post.ID + ":")).count();
        return "ok";
    }

    private Object addPostReply(P p) {
        Member m = auth(p);
        Post post = post(p);
        if (p.s("replycontent").isEmpty()) throw new Fail("请输入回复内容");
        PostReply r = new PostReply();
        r.ID = db.nextId();
        r.PostID = post.ID;
        r.MemberID = m.ID;
        r.ReplyContent = p.s("replycontent");
        r.ReplyTime = plainDate(System.currentTimeMillis());
        r.Floor = db.postReplies.stream().filter(x -> x.PostID == post.ID).mapToInt(x -> x.Floor).max().orElse(0) + 1;
        db.postReplies.add(r);
        post.ReplayCount++;
        return "回复成功";
    }

    // ---------------------------------------------------------------- update

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i]) : 0, i < y.length ? parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Object update(P p, String host) {
        if (compareVersions(p.s("version"), db.version.Version) >= 0) throw new Fail("当前已是最新版本");
        return "http://" + host + "/upload/apk/" + db.version.Apk;
    }

    synchronized Goods goodsById(int id) { return goods(id); }
    synchronized Ad adById(int id) { return find(db.ads, a -> a.ID == id); }
    String apkName() { return db.version.Apk; }
}
