// Stand-in for the app's backend host: the .ashx API, image folders, ad/goods pages and the FTP upload server;
// it also serves WeChat's sign-in stand-in (/sns/...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class StandInServer {
    private final Api api;
    private final WeChatSignIn weChat;
    private final Path images, root, ftpDir, uploadDir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private FtpServer ftp;
    private int ftpPort;

    private StandInServer(Path seed, int httpPort) throws IOException {
        Db db = Db.load(seed);
        api = new Api(db);
        weChat = new WeChatSignIn(db.weChat);
        images = seed.toAbsolutePath().getParent().resolve("images");
        root = Files.createTempDirectory("standin");
        ftpDir = Files.createDirectory(root.resolve("farmftp"));
        uploadDir = Files.createDirectory(root.resolve("upload"));
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts the HTTP and FTP servers; a port of 0 picks a free one. */
    public static StandInServer start(int httpPort, int ftpPort) throws Exception {
        StandInServer s = new StandInServer(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")), httpPort);
        s.startFtp(ftpPort);
        s.http.start();
        return s;
    }

    private void startFtp(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("farmftp");
        user.setPassword("farmftp");
        user.setHomeDirectory(ftpDir.toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        ftpPort = ((DefaultFtpServer) ftp).getListener("default").getPort();
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int ftpPort() { return ftpPort; }

    /** The last SMS code made for that mobile (no SMS can be sent). */
    public String validateCode(String mobile) { return api.validateCode(mobile); }

    /** Moves an order (by ID or order number) to a state, as the payment and shipping side would. */
    public boolean setOrderState(String order, int state) { return api.setOrderState(order, state); }

    /** The feedback kept, each "content|contact", oldest first. */
    public List<String> opinions() { return api.opinions(); }

    public void stop() {
        http.stop(0);
        ftp.stop();
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? Integer.parseInt(args[1]) : 2121);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server: http://localhost:" + s.httpPort() + "/  ftp://farmftp:farmftp@localhost:" + s.ftpPort()
                + "/  (files in " + s.root + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), lower = path.toLowerCase();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            Api.P p = new Api.P();
            parse(ex.getRequestURI().getRawQuery(), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host != null ? host : "localhost:" + httpPort();
            if (lower.startsWith("/handle/api/") && lower.endsWith(".ashx")) {
                String module = lower.substring(12, lower.length() - 5);
                if (module.equals("upload")) {
                    send(ex, 200, "application/json; charset=utf-8", upload(p.s("name"), body).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                parse(new String(body, StandardCharsets.UTF_8), p);
                String json = api.handle(module, p, host);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".html")) {
                String html = page(lower.substring(lower.lastIndexOf('/') + 1), p.i("id", -1));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "Not found" : html).getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/sns/")) {
                send(ex, 200, "application/json; charset=utf-8", weChat.handle(lower, p, host).getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/upload/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", ("placeholder " + api.apkName()).getBytes(StandardCharsets.UTF_8));
            } else {
                String name = Paths.get(path).getFileName() == null ? "" : Paths.get(path).getFileName().toString();
                Path file = null;
                if (lower.startsWith("/farmftp/")) file = ftpDir.resolve(name);
                else if (lower.startsWith("/upload/")) {
                    for (Path dir : List.of(uploadDir, images, ftpDir)) {
                        if (file == null && Files.isRegularFile(dir.resolve(name))) file = dir.resolve(name);
                    }
                }
                if (file == null || name.isEmpty() || !Files.isRegularFile(file)) send(ex, 404, "text/plain", "Not found".getBytes());
                else send(ex, 200, contentType(name), Files.readAllBytes(file));
            }
        }
    }

    private static void parse(String query, Api.P p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            p.m.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {   // a stray '%' in raw text
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /** bbs post pictures: the raw image bytes, served afterwards as /upload/<name>. */
    private String upload(String name, byte[] body) throws IOException {
        String file = name.isEmpty() ? "" : Paths.get(name).getFileName().toString();
        if (file.isEmpty() || body.length == 0) return "{\"code\":\"2\",\"data\":\"上传失败\"}";
        Files.write(uploadDir.resolve(file), body);
        return Api.GSON.toJson(Api.map("code", "0", "data", file));
    }

    private String page(String page, int id) {
        String title, img, text;
        if (page.equals("ad.html")) {
            Db.Ad a = api.adById(id);
            if (a == null) return null;
            title = a.ADTitle;
            img = a.Image.isEmpty() ? "" : "/upload/ad/" + a.Image;
            text = a.ADTitle;
        } else if (page.equals("goods.html") || page.equals("goodsshare.html")) {
            Db.Goods g = api.goodsById(id);
            if (g == null) return null;
            title = g.GoodsName;
            img = "/upload/goods/" + g.ImageList.split("\\|")[0];
            text = page.equals("goods.html") ? g.GoodsDescribe : g.shortDescribe + " ￥" + g.Price;
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + (img.isEmpty() ? "" : "<img src=\"" + img + "\" width=\"100%\">") + "<p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
