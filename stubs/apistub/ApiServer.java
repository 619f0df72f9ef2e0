// Stand-in for the app's API server (a game's server that can't be had): answers the app's endpoints from the sample catalogue /apistub/catalog.json and keeps what the app posts in memory.
// The https image host (assets.example) reaches it too, on this machine only: a CONNECT tunnel (https.proxyHost/Port) to an HttpsServer with a key made at start, which the JVM trusts.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers HTTP requests from memory: start() runs reset(), binds a loopback HttpServer, adds a
 * loopback TLS server reached through a CONNECT tunnel, and points the JVM's proxy properties at
 * them. serve() gives empty audio, a generated one-colour PNG for cdn hosts or image paths, and
 * 404 for other hosts, and passes api.example requests to api(). api() logs each request, parses
 * its query or JSON body, and under the class lock either throws a one-shot code queued by
 * answerNext() or runs handle(), wrapping the result as code, message and data. Unknown paths get
 * a bare 404. Players are made on first use and kept in static maps until reset().
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final JsonElement NOT_FOUND = new JsonArray();
    private static final int PAGE = 2;   // short pages, so that the sample's lists page
    private static HttpServer server;
    private static ServerSocket tunnel;
    private static JsonObject cat;
    private static final Map<Long, JsonObject> books = new LinkedHashMap<>(), chapters = new LinkedHashMap<>(), labels = new LinkedHashMap<>();
    private static final Map<String, JsonObject> scenes = new HashMap<>();
    private static final Map<String, Player> people = new HashMap<>(), accounts = new HashMap<>();
    private static final List<JsonObject> comments = new ArrayList<>();
    private static final Map<String, String[]> nextAnswers = new HashMap<>();
    private static final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private static boolean member, vipCode;
    private static long ids;

    /** What one player has done, kept in memory. */
    private static class Player {
        String userId, playerId, name, headImg = "/common/img/1823.png", grade;
        int sex, score, feedbacks;
        JsonObject clicks = new JsonObject();
        Set<Long> favorites = new LinkedHashSet<>(), likes = new HashSet<>(), owned = new HashSet<>(), unlocked = new HashSet<>(),
                reached = new HashSet<>(), read = new HashSet<>(), items = new HashSet<>(), chosen = new HashSet<>(), commentLikes = new HashSet<>();
        Set<String> propScenes = new HashSet<>(), codes = new HashSet<>(), popups = new HashSet<>();
        Map<Long, Integer> bag = new HashMap<>();
        Map<Long, Double> stars = new HashMap<>();
        Map<Long, int[]> tasks = new HashMap<>();
        Map<Long, List<JsonObject>> routes = new HashMap<>(), labelRoutes = new HashMap<>();
        List<JsonObject> archives = new ArrayList<>(), posts = new ArrayList<>();
    }

    /** An answer other than 200. */
    private static class Fail extends RuntimeException {
        final String code, voice;
        final JsonElement data;

        Fail(String code, String message, String voice, JsonElement data) {
            super(message);
            this.code = code;
            this.voice = voice;
            this.data = data;
        }
    }

    private static Fail fail(String code, String message) {
        return new Fail(code, message, null, JsonNull.INSTANCE);
    }

    /** A failure that a child meets: its message comes with a voice clip on the cdn host. */
    private static Fail tip(String code, String message, String clip) {
        return new Fail(code, message, "http://cdn.story.example/voice/" + clip + ".mp3", JsonNull.INSTANCE);
    }

    /** Binds 127.0.0.1 on a free port, points http.proxyHost/http.proxyPort at it (https.* at its tunnel) and returns the port; one instance per JVM. */
    public static synchronized int start() {
        try {
            if (server == null) {
                reset();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", ApiServer::serve);
                server.start();
                tunnel = tls();
            }
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            return port;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * An HttpsServer on the same handler, with a key for assets.example that the JDK's keytool makes now and that
     * HttpsURLConnection (Glide's loader) trusts; and the tunnel that takes a CONNECT and joins the client to it.
     */
    private static ServerSocket tls() throws IOException {
        char[] pass = "apistub".toCharArray();
        File dir = Files.createTempDirectory("apistub").toFile(), file = new File(dir, "assets.p12");
        dir.deleteOnExit();
        file.deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "assets",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=assets.example", "-ext", "SAN=dns:assets.example",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, pass);
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", ApiServer::serve);
            https.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            ServerSocket in = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket client = in.accept();
                    daemon(() -> connect(client, https.getAddress().getPort()));
                }
            });
            return in;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // a closed connection ends its thread
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Reads the CONNECT request up to its blank line, answers 200, then passes the bytes both ways. */
    private static void connect(Socket client, int port) throws IOException {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = c.getInputStream();
            for (int b, last = 0; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); ) {
                if (b != '\r') last = b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                in.transferTo(s.getOutputStream());
                s.shutdownOutput();
            });
            s.getInputStream().transferTo(c.getOutputStream());
        }
    }

    public static void main(String[] args) {
        System.out.println("ApiServer listening on 127.0.0.1:" + start());
    }

    /** Fresh in-memory state from the catalogue. */
    public static synchronized void reset() {
        cat = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/apistub/catalog.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<?, ?> m : Arrays.asList(books, chapters, labels, scenes, people, accounts, nextAnswers)) m.clear();
        comments.clear();
        seen.clear();
        member = false;
        vipCode = true;
        ids = 1000000;
        for (JsonObject b : list(cat, "books")) {
            books.put(l(b, "id"), b);
            for (JsonObject c : list(b, "chapters")) {
                c.addProperty("storyId", l(b, "id"));
                chapters.put(l(c, "id"), c);
            }
        }
        for (JsonObject s : list(cat, "scenes")) scenes.put(s(s, "sceneMark"), s);
        for (JsonObject a : list(cat, "labels")) labels.put(l(a, "id"), a);
        for (JsonObject c : list(cat, "comments")) {
            JsonObject m = c.deepCopy();
            m.addProperty("id", ++ids);
            m.addProperty("createTime", "2024/12/20");
            comments.add(0, m);
        }
    }

    /** The next request to path answers code (and message) without being handled. */
    public static synchronized void answerNext(String path, String code) {
        answerNext(path, code, null);
    }

    public static synchronized void answerNext(String path, String code, String message) {
        nextAnswers.put(path.replaceFirst("^/", ""), new String[]{code, message});
    }

    /** The test's own call: every player is a member (true) or not; billing never sets it. */
    public static synchronized void setMember(boolean isMember) {
        member = isMember;
    }

    /** The test's own call: the VIP page is a code to scan (true) or none, so the app shows its products. */
    public static synchronized void setVipCode(boolean code) {
        vipCode = code;
    }

    /** "METHOD path body-or-query" of every API request seen since the last reset. */
    public static List<String> requests() {
        synchronized (seen) {
            return new ArrayList<>(seen);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = String.valueOf(ex.getRequestURI().getHost());
            String path = ex.getRequestURI().getRawPath(), low = path.toLowerCase(Locale.ROOT);
            if (low.matches(".*\\.(mp3|amr|wav|aac|m4a|ogg)$")) send(ex, 200, "audio/mpeg", new byte[0]);
            else if (host.startsWith("cdn.") || low.matches(".*\\.(png|jpe?g|gif|webp)$")) send(ex, 200, "image/png", png(path));
            else if (!host.startsWith("api.example")) send(ex, 404, "text/plain", new byte[0]);
            else api(ex, path.replaceFirst("^/", ""));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void api(HttpExchange ex, String path) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        JsonObject p = new JsonObject();
        if ("GET".equals(ex.getRequestMethod())) {
            body = query == null ? "" : decode(query);
            for (String kv : body.isEmpty() ? new String[0] : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.addProperty(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        } else if (!body.isEmpty()) {
            p = JsonParser.parseString(body).getAsJsonObject();
        }
        seen.add(ex.getRequestMethod() + " " + path + " " + body);
        JsonObject answer;
        synchronized (ApiServer.class) {
            String[] next = nextAnswers.remove(path);
            try {
                if (next != null) throw fail(next[0], next[1] == null ? message(next[0]) : next[1]);
                answer = o("code", "200", "message", "success", "data", handle(path, p));
            } catch (Fail f) {
                answer = o("code", f.code, "message", f.getMessage(), "data", f.data);
                if (f.voice != null) answer.addProperty("voice", f.voice);
            }
        }
        if (answer.get("data") == NOT_FOUND) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String message(String code) {
        switch (code) {
            case "598": return "登录已过期，请重新登录";
            case "191003": return "解锁本章需要#num#积分";
            case "193004": return "开通会员就能收听本章";
            default: return "出错了（" + code + "）";
        }
    }

    private static JsonElement handle(String path, JsonObject p) {
        Player pl = p.has("playerId") || p.has("userId") ? player(p) : null;
        JsonArray a = new JsonArray();
        if (path.startsWith("cif/wx/QRCode/")) {
            return o("url", "http://api.story.example/wx/follow?appId=" + path.substring(14) + "&userId=" + s(p, "userId"));
        }
        switch (path) {
            // ---- sign-in and player ----
            case "cif/login/accountLogin":
                return loginData(login(s(p, "account")), false);
            case "cif/login/bbkLoginEncrypt": {
                byte[] in = Base64.getDecoder().decode(s(p, "encryptStr"));
                JsonObject req = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                String json = GSON.toJson(loginData(login(s(req, "account")), true));
                return t(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            }
            case "cif/login/userLoginRecord":
                return null;
            case "story/playerInfo/detail":
                return o("userName", pl.name, "headImg", pl.headImg, "coin", 0, "jewel", 0, "score", pl.score,
                        "isMember", member ? 1 : 0, "memberEndTime", member ? "2099-12-31" : "", "autoSwitch", 0);
            case "story/playerInfo/saveSex":
                pl.sex = (int) l(p, "sex");
                return null;
            case "story/playerInfo/saveGrade":
                pl.grade = s(p, "grade");
                return null;
            case "story/playerInfo/update/headImg":
                pl.headImg = s(p, "headImg");
                return null;
            case "story/playerHeadImg/listByPlayerId":
                for (JsonObject it : list(cat, "shop")) {
                    if (pl.items.contains(l(it, "id")) && it.has("headImgUrl")) a.add(o("headImgName", s(it, "name"), "headImgUrl", s(it, "headImgUrl")));
                }
                return a;
            case "story/playerClickStatus/detail":
                return pl.clicks;
            case "story/playerClickStatus":
                for (String k : p.keySet()) if (!k.equals("playerId")) pl.clicks.add(k, p.get(k));
                return null;
            case "story/api/remind/redPoints":
                if (l(p, "type") == 0 || l(p, "type") == 2) a.add(o("type", 2, "status", unread(pl) ? 1 : 0));
                if (l(p, "type") == 0 || l(p, "type") == 3) a.add(o("type", 3, "status", claimable(pl) ? 1 : 0));
                return a;
            // ---- billing: orders are made and stay unpaid ----
            case "cif/qrcode":
                return o("wxAppId", "wx_sample_app", "redirectUrl", vipCode ? "http://api.story.example/vip/code?userId=" + pl.userId : "");
            case "cif/order/api/createBbkOrder": {
                String sn = order(pl, p);
                JsonObject goods = find(list(cat, "goods"), l(p, "goodsId"));
                return o("refundOrderId", sn, "openId", "open_" + pl.userId, "checkCode", Integer.toHexString(sn.hashCode()),
                        "totalFee", s(goods, "price"), "title", s(goods, "goodsName"), "productInfos", arr(o("productId", s(goods, "id"),
                                "productName", s(goods, "goodsName"), "price", s(goods, "price"), "number", 1)));
            }
            case "cif/order/api/createOrder": {
                String sn = order(pl, p);
                return o("orderSn", sn, "codeUrl", "http://api.story.example/cif/wxPay/code?orderSn=" + sn);
            }
            case "cif/order/api/getXmPayWay":
                return t(1);   // 1: an H5 order, paid by scanning its page
            case "cif/order/api/createXmH5Order": {
                String sn = order(pl, p);
                return o("orderSn", sn, "url", "http://api.story.example/cif/xmPay/h5?orderSn=" + sn);
            }
            case "cif/member/goods/api/list":
                return o("list", cat.get("goods"), "total", cat.getAsJsonArray("goods").size());
            case "operating/conversion/api/get": {
                String code = s(p, "code");
                JsonObject codes = cat.getAsJsonObject("giftCodes");
                if (!codes.has(code)) throw tip("6021", "礼包码不存在", "code_invalid");
                if (codes.get(code).getAsInt() < 0) throw tip("6015", "礼包码已失效", "code_expired");
                if (!pl.codes.add(code)) throw tip("6020", "相同礼包码仅能兑换1次", "code_used");
                pl.score += codes.get(code).getAsInt();
                return null;
            }
            // ---- books ----
            case "story/api/category/homeList":
                for (JsonObject c : list(cat, "categories")) {
                    a.add(o("id", l(c, "id"), "name", s(c, "name"), "status", l(c, "status"), "storyList", bookList(pl, c.getAsJsonArray("stories"))));
                }
                return a;
            case "story/configStory/pairList": {
                JsonArray right = new JsonArray();
                for (long id : books.keySet()) (a.size() == right.size() ? a : right).add(book(pl, id));
                return o("leftList", a, "rightList", right);
            }
            case "story/api/category/list":
                for (JsonObject c : list(cat, "categories")) {
                    a.add(o("id", l(c, "id"), "name", s(c, "name"), "icon", "http://cdn.story.example/img/category_" + l(c, "id") + ".png"));
                }
                return a;
            case "story/api/category/storyList":
                for (JsonObject c : list(cat, "categories")) if (l(c, "id") == l(p, "categoryId")) return bookList(pl, c.getAsJsonArray("stories"));
                return a;
            case "story/configStory/seriesList": {
                long series = l(book(l(p, "storyId")), "series");
                for (JsonObject b : books.values()) if (series != 0 && l(b, "series") == series) a.add(book(pl, l(b, "id")));
                return a;
            }
            case "story/api/favorite/toggle":
                book(l(p, "storyId"));
                return t(l(p, "status") == 1 ? pl.favorites.add(l(p, "storyId")) : pl.favorites.remove(l(p, "storyId")));
            case "story/api/favorite/list": {
                List<Long> favorites = new ArrayList<>(pl.favorites);
                Collections.reverse(favorites);
                return bookList(pl, GSON.toJsonTree(favorites).getAsJsonArray());
            }
            case "story/configStory/like":
            case "story/configStory/cancelLike":
                book(l(p, "storyId"));
                return t(path.endsWith("/like") ? pl.likes.add(l(p, "storyId")) : pl.likes.remove(l(p, "storyId")));
            case "story/configStory/storyInfo":
                return book(pl, l(p, "storyId"));
            case "story/configStory/detail":
                return detail(pl, l(p, "storyId"));
            case "story/playerStarRecord":
                pl.stars.put(l(p, "storyId"), p.get("starNum").getAsDouble());
                return null;
            case "story/i18n/get":
                return cat.getAsJsonObject("config").get(s(p, "key"));
            case "story/api/other/info":
                return o("vipGuideImg", s(cat, "vipGuideImg"));
            case "operating/app/module/api/list":
                return cat.get("modules");
            case "story/configPopup/getPopup":
                for (JsonObject pop : list(cat, "popups")) {
                    if (l(pop, "type") == l(p, "type") && (l(p, "type") == 1 || l(pop, "storyId") == l(p, "storyId"))
                            && pl.popups.add(l(p, "type") + ":" + l(p, "storyId"))) return pop;
                }
                return null;
            // ---- chapters and plots ----
            case "story/configChapter/list":
                return chapterList(pl, p);
            case "story/configChapter/getTipsByChapterId": {
                JsonObject c = chapters.get(l(p, "chapterId"));
                if (c == null || !c.has("tipsText") && !c.has("tipsVoice")) return null;
                return o("tipsText", c.get("tipsText"), "tipsVoice", c.get("tipsVoice"));
            }
            case "story/configPlot/list":
                return play(pl, p);
            case "story/configChapter/scoreUnlock": {
                JsonObject c = chapters.get(l(p, "chapterId"));
                if (c == null || l(c, "score") <= 0 || pl.unlocked.contains(l(c, "id"))) return t(false);
                if (pl.score < l(c, "score")) throw tip("191004", "积分不够，去做任务赚积分吧", "need_score");
                pl.score -= (int) l(c, "score");
                return t(pl.unlocked.add(l(c, "id")));
            }
            case "story/playerChoice": {
                pl.posts.add(p);
                pl.chosen.add(l(p, "choicePlotId"));
                List<JsonObject> route = route(pl, l(p, "storyId"));
                for (int i = route.size() - 1; i >= 0; i--) {
                    if (!s(route.get(i), "sceneMark").equals(s(p, "sceneMark"))) continue;
                    route.get(i).addProperty("choiceType", l(p, "choiceType"));
                    route.get(i).addProperty("choiceContentListStr", s(p, "choiceContentListStr"));
                    break;
                }
                return null;
            }
            case "story/playerProperty/list":
                for (JsonObject pr : list(cat, "props")) {
                    int v = pl.bag.getOrDefault(l(pr, "id"), 0);
                    if (l(pr, "storyId") == l(p, "storyId") && v > 0) a.add(with(pr, "propertyValue", v));
                }
                return a;
            // ---- archives and listening ----
            case "story/playerArchive/archive":
                archive(pl, p);
                return null;
            case "story/playerArchive/lastAutoArchive":
                for (JsonObject r : pl.archives) if (l(r, "sortNum") == 1) return record(pl, r);
                return null;
            case "story/playerArchive/allAutoArchive":
                for (JsonObject r : pl.archives) if (l(r, "sortNum") == 1) a.add(record(pl, r));
                return a;
            case "story/playerArchive/recordList":
                for (JsonObject r : pl.archives) if (l(r, "storyId") == l(p, "storyId")) a.add(record(pl, r));
                return o("recordList", a);
            case "story/playerListenRecord":
                pl.posts.add(p);
                for (JsonObject task : list(cat, "tasks")) if (l(task, "type") == 2) progress(pl, task, 1);
                return null;
            // ---- messages, labels, feedback ----
            case "story/api/message/list":
                for (JsonObject m : list(cat, "messages")) a.add(with(m, "isRead", pl.read.contains(l(m, "id")) ? 1 : 0));
                return a;
            case "story/api/message/read":
                pl.read.add(l(p, "messageId"));
                return null;
            case "story/playerLabel/list":
                for (JsonObject lb : labels.values()) if (l(lb, "storyId") == l(p, "storyId")) a.add(atlas(pl, lb));
                return a;
            case "story/playerLabel/give": {
                JsonObject lb = labels.get(l(p, "labelId"));
                if (lb == null) throw fail("192002", "没有这个结局");
                if (!pl.owned.add(l(lb, "id"))) return null;
                pl.labelRoutes.put(l(lb, "id"), copy(route(pl, l(lb, "storyId"))));
                return atlas(pl, lb);
            }
            case "story/playerFeedback/save":
                pl.posts.add(o("storyId", l(p, "storyId"), "suffix", s(p, "suffix"), "bytes", bytes(s(p, "file"))));
                if (pl.feedbacks++ > 0) return null;
                pl.score += 10;
                return arr(award(10));
            case "operating/biz/record/api/save":
                pl.posts.add(p);
                return null;
            // ---- shop and tasks ----
            case "story/configStore/list":
                return cat.get("shop");
            case "story/configStore/purchase": {
                JsonObject it = find(list(cat, "shop"), l(p, "storeId"));
                if (pl.items.contains(l(it, "id")) && it.has("headImgUrl")) throw tip("6037", "已经兑换过了", "got_already");
                if (pl.score < l(it, "coinValue")) throw tip("6040", "积分不够，去做任务赚积分吧", "need_score");
                pl.score -= (int) l(it, "coinValue");
                pl.items.add(l(it, "id"));
                return null;
            }
            case "story/configMission/list":
                for (JsonObject task : list(cat, "tasks")) {
                    int[] st = task(pl, task);
                    JsonObject out = with(with(task, "hasNum", st[0]), "status", st[1]);
                    for (String k : new String[]{"shareImg", "shareTxt"}) if (!out.has(k)) out.addProperty(k, "");
                    a.add(out);
                }
                return a;
            case "story/configMission/incrProgress":
                progress(pl, find(list(cat, "tasks"), l(p, "missionId")), (int) l(p, "incrProgress"));
                return null;
            case "story/configMission/award": {
                JsonObject task = find(list(cat, "tasks"), l(p, "missionId"));
                int[] st = task(pl, task);
                if (st[1] == 3) throw tip("6037", "奖励已经领过了", "got_already");
                if (st[1] != 2) throw tip("6038", "任务还没有完成", "task_undone");
                st[1] = 3;
                pl.score += (int) l(task, "awardNum");
                return arr(award((int) l(task, "awardNum")));
            }
            // ---- ranks ----
            case "story/rank/storyList": {
                List<JsonObject> nodes = new ArrayList<>();
                for (JsonObject b : books.values()) {
                    long plays = l(b, "listenNum");
                    for (Player other : new HashSet<>(people.values())) {
                        for (JsonObject post : other.posts) if (l(post, "storyId") == l(b, "id") && post.has("listenSecond")) plays++;
                    }
                    nodes.add(o("id", l(b, "id"), "name", s(b, "name"), "icon", s(b, "icon"), "title", s(b, "title"),
                            "value", plays + "次收听", "vipType", 0, "count", plays));
                }
                return ranked(nodes);
            }
            case "story/rank/list": {
                List<JsonObject> nodes = new ArrayList<>();
                for (JsonObject rp : list(cat, "rankPlayers")) {
                    nodes.add(o("id", 0, "playerId", s(rp, "playerId"), "name", s(rp, "name"), "icon", s(rp, "icon"),
                            "value", String.valueOf(l(rp, "score")), "vipType", l(rp, "vipType"), "count", l(rp, "score")));
                }
                for (Player other : new HashSet<>(people.values())) {
                    nodes.add(o("id", 0, "playerId", other.playerId, "name", other.name, "icon", other.headImg,
                            "value", String.valueOf(other.score), "vipType", member ? 1 : 0, "count", other.score));
                }
                return o("rankList", ranked(nodes), "currentRangeType", p.has("rangeType") ? l(p, "rangeType") : 1,
                        "rankRangeList", cat.get("rankRanges"));
            }
            // ---- comments and writings ----
            case "story/playerComment/page":
            case "story/playerWrite/page":
            case "story/playerWrite/history":
                return commentPage(pl, path, p);
            case "story/playerComment":
            case "story/playerWrite": {
                JsonArray files = p.has("fileList") ? p.getAsJsonArray("fileList") : a;
                List<String> urls = new ArrayList<>();
                int seconds = 0;
                long id = ++ids;
                for (int i = 0; i < files.size(); i++) {
                    urls.add("http://cdn.story.example/upload/" + id + "_" + i + s(p, "suffix"));
                    seconds += Math.max(1, (bytes(files.get(i).getAsString()) - 6) / 32 / 50);   // AMR-NB 12.2k: 32-byte frames, 50 a second
                }
                comments.add(0, o("id", id, "type", path.endsWith("Comment") ? 1 : 2, "storyId", l(p, "storyId"), "playerId", pl.playerId,
                        "playerName", s(p, "playerName"), "playerIsMember", l(p, "playerIsMember"), "playerHeadImg", s(p, "playerHeadImg"),
                        "markType", l(p, "tagType"), "name", s(p, "tagTitle"), "content", "", "voiceUrl", String.join(",", urls),
                        "voiceSeconds", seconds, "address", "浙江", "createTime", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()),
                        "likes", 0));
                return null;
            }
            case "story/playerComment/like":
            case "story/playerComment/cancelLike":
            case "story/playerWrite/like":
            case "story/playerWrite/cancelLike": {
                JsonObject c = find(comments, l(p, "targetId"));
                boolean like = path.endsWith("/like");
                if (like ? pl.commentLikes.add(l(c, "id")) : pl.commentLikes.remove(l(c, "id"))) c.addProperty("likes", l(c, "likes") + (like ? 1 : -1));
                return null;
            }
            case "story/playerWriteTags/list":
                for (JsonObject tag : list(cat, "writeTags")) if (l(tag, "storyId") == l(p, "storyId")) a.add(tag);
                return a;
            // ---- routes ----
            case "story/playerMapHistory/page/history":
                for (JsonObject n : p.has("labelId") ? pl.labelRoutes.getOrDefault(l(p, "labelId"), new ArrayList<>()) : route(pl, l(p, "storyId"))) {
                    a.add(n.deepCopy());
                }
                if (a.size() > 0 && l(last(a), "mapType") != 3) last(a).addProperty("mapType", 4);
                return a;
            case "story/playerMapExample/page/example": {
                JsonObject lb = labels.get(l(p, "labelId"));
                JsonArray marks = lb == null ? new JsonArray() : lb.getAsJsonArray("example");
                for (int i = 0; i < marks.size(); i++) {
                    JsonObject sc = scenes.get(marks.get(i).getAsString()), node = node(l(lb, "storyId"), sc, l(lb, "id") * 100 + i);
                    String to = i + 1 < marks.size() ? marks.get(i + 1).getAsString() : "";
                    JsonArray content = new JsonArray();
                    for (JsonObject ch : list(sc, "choices")) {
                        node.addProperty("choiceType", ch.has("icon") ? 2 : 1);
                        content.add(o("content", ch.has("icon") ? s(ch, "icon") : s(ch, "name"), "status", s(ch, "nextSceneMark").equals(to) ? 2 : 1));
                    }
                    if (content.size() > 0) node.addProperty("choiceContentListStr", content.toString());
                    a.add(node);
                }
                return a;
            }
            default:
                return NOT_FOUND;
        }
    }

    // ---------------------------------------------------------------- players

    private static Player login(String account) {
        return accounts.computeIfAbsent(account, k -> newPlayer());
    }

    private static Player newPlayer() {
        Player pl = new Player();
        int n = people.size() / 2 + 1;
        while (people.containsKey(String.valueOf(10000 + n)) || people.containsKey(String.valueOf(20000 + n))) n++;
        pl.userId = String.valueOf(10000 + n);
        pl.playerId = String.valueOf(20000 + n);
        pl.name = "宝贝" + pl.playerId;
        pl.score = cat.get("startScore").getAsInt();
        people.put(pl.userId, pl);
        people.put(pl.playerId, pl);
        return pl;
    }

    /** The player named by playerId (or userId); one not seen yet (the app kept an earlier sign-in) is made on the spot. */
    private static Player player(JsonObject p) {
        boolean byPlayer = p.has("playerId");
        String id = byPlayer ? s(p, "playerId") : s(p, "userId");
        Player pl = people.get(id);
        if (pl == null) {
            pl = newPlayer();
            people.remove(byPlayer ? pl.playerId : pl.userId);
            if (byPlayer) pl.playerId = id;
            else pl.userId = id;
            pl.name = "宝贝" + pl.playerId;
            people.put(id, pl);
        }
        return pl;
    }

    private static JsonObject loginData(Player pl, boolean nullable) {
        JsonObject user = o("userId", Long.parseLong(pl.userId), "playerId", Long.parseLong(pl.playerId), "headPic", pl.headImg,
                "selfGrade", pl.grade != null ? pl.grade : nullable ? null : "", "sex", pl.sex == 0 && nullable ? null : pl.sex);
        return o("users", arr(user), "name", pl.name, "token", "tk" + pl.playerId + "_" + (++ids));
    }

    private static boolean unread(Player pl) {
        for (JsonObject m : list(cat, "messages")) if (!pl.read.contains(l(m, "id"))) return true;
        return false;
    }

    private static boolean claimable(Player pl) {
        for (JsonObject task : list(cat, "tasks")) if (task(pl, task)[1] == 2) return true;
        return false;
    }

    /** {hasNum, status}: status 1 to do, 2 claimable, 3 done. */
    private static int[] task(Player pl, JsonObject task) {
        return pl.tasks.computeIfAbsent(l(task, "id"), k -> new int[]{(int) l(task, "hasNum"), l(task, "hasNum") >= l(task, "linkNum") ? 2 : 1});
    }

    private static void progress(Player pl, JsonObject task, int n) {
        int[] st = task(pl, task);
        if (st[1] != 1) return;
        st[0] = (int) Math.min(st[0] + n, l(task, "linkNum"));
        if (st[0] >= l(task, "linkNum")) st[1] = 2;
    }

    private static JsonObject award(int value) {
        JsonObject base = JsonParser.parseString(s(cat.getAsJsonObject("config"), "base_config")).getAsJsonObject();
        return o("code", "score", "icon", s(base, "icon_jifen"), "type", 1, "typeName", "积分", "value", value);
    }

    /** Keeps the order, unpaid, and returns its number. */
    private static String order(Player pl, JsonObject p) {
        find(list(cat, "goods"), l(p, "goodsId"));
        String sn = "SN" + (++ids);
        pl.posts.add(with(with(p, "orderSn", sn), "payStatus", 0));
        return sn;
    }

    // ---------------------------------------------------------------- books and chapters

    private static JsonObject book(long id) {
        JsonObject b = books.get(id);
        if (b == null) throw fail("190001", "故事不存在");
        return b;
    }

    private static JsonObject book(Player pl, long id) {
        JsonObject b = book(id), out = new JsonObject();
        for (String k : new String[]{"id", "icon", "img", "name", "title", "patternType", "labelBtn", "propertyBtn", "propertyName",
                "propertyIcon", "series", "voice"}) if (b.has(k)) out.add(k, b.get(k));
        int likes = 0;
        for (Player other : new HashSet<>(people.values())) if (other.likes.contains(id)) likes++;
        out.addProperty("favoriteStatus", pl.favorites.contains(id) ? 1 : 0);
        out.addProperty("playerLikeType", pl.likes.contains(id) ? 1 : 0);
        out.addProperty("likeNum", String.valueOf(l(b, "likeNum") + likes));
        return out;
    }

    private static JsonArray bookList(Player pl, JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) a.add(book(pl, id.getAsLong()));
        return a;
    }

    private static JsonObject detail(Player pl, long id) {
        JsonObject b = book(id), out = new JsonObject();
        for (String k : new String[]{"shareImg", "shareText", "lightShowSwitch", "commonShowSwitch", "writeShowSwitch", "showCommon", "intro",
                "introIcon", "imgList", "titleList"}) if (b.has(k)) out.add(k, b.get(k));
        out.addProperty("propertyName", s(b, "propertyName"));
        long num = l(b, "userStarNum");
        double sum = b.has("userStar") ? b.get("userStar").getAsDouble() * num : 0;
        for (Player other : new HashSet<>(people.values())) {
            if (!other.stars.containsKey(id)) continue;
            sum += other.stars.get(id);
            num++;
        }
        out.addProperty("userStar", num == 0 ? 0 : sum / num);
        out.addProperty("userStarNum", num);
        JsonArray cs = new JsonArray(), ws = new JsonArray();
        for (JsonObject c : comments) {
            JsonArray to = l(c, "type") == 1 ? cs : ws;
            if (l(c, "storyId") == id && to.size() < 3) to.add(comment(pl, c));
        }
        out.add("playerCommentList", cs);
        out.add("playerWriteList", ws);
        return out;
    }

    private static List<JsonObject> chaptersOf(long storyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : chapters.values()) if (l(c, "storyId") == storyId) out.add(c);
        return out;
    }

    /** A chapter is closed to reading until the player has reached it or the one before it. */
    private static JsonObject index(Player pl, JsonObject c) {
        List<JsonObject> all = chaptersOf(l(c, "storyId"));
        int i = all.indexOf(c);
        boolean readLock = i > 0 && !pl.reached.contains(l(c, "id")) && !pl.reached.contains(l(all.get(i - 1), "id"));
        boolean needBuy = !member && (c.has("member") || l(c, "score") > 0 && !pl.unlocked.contains(l(c, "id")));
        return o("id", l(c, "id"), "storyId", l(c, "storyId"), "name", s(c, "name"), "branchMark", l(c, "branchMark"),
                "startSceneMark", s(c, "startSceneMark"), "needBuy", needBuy, "readLock", readLock);
    }

    /** type 1 pages after chapterId, type 2 before it, none from the start; PAGE chapters at a time. */
    private static JsonObject chapterList(Player pl, JsonObject p) {
        long storyId = l(book(l(p, "storyId")), "id"), type = l(p, "type");
        List<JsonObject> all = chaptersOf(storyId);
        int from = 0, to = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (l(all.get(i), "id") != l(p, "chapterId")) continue;
            if (type == 1) from = i + 1;
            if (type == 2) to = i;
        }
        if (type != 2) to = Math.min(to, from + PAGE);
        if (type == 2) from = Math.max(0, to - PAGE);
        JsonArray list = new JsonArray();
        for (JsonObject c : all.subList(from, Math.max(from, to))) list.add(index(pl, c));
        JsonElement archive = JsonNull.INSTANCE;
        for (JsonObject r : pl.archives) {
            if (l(r, "storyId") == storyId && l(r, "sortNum") == 1) {
                archive = record(pl, r);
                break;
            }
        }
        int has = reachedIn(pl, storyId);
        return o("playerArchive", archive, "planMsg", String.format(Locale.US, "已收听%d/%d章", has, all.size()),
                "hasChapterNum", has, "totalChapterNum", all.size(), "chapterList", list);
    }

    private static int reachedIn(Player pl, long storyId) {
        int n = 0;
        for (JsonObject c : chaptersOf(storyId)) if (pl.reached.contains(l(c, "id"))) n++;
        return n;
    }

    // ---------------------------------------------------------------- plots

    /** The plots of one scene: jumpType 1 goes back along the player's route, 2 forward; pay gates by the scene's chapter. */
    private static JsonObject play(Player pl, JsonObject p) {
        JsonObject sc = scenes.get(s(p, "sceneMark"));
        if (sc == null) throw fail("197003", "找不到这个场景");
        long storyId = l(chapters.get(l(sc, "chapterId")), "storyId");
        List<JsonObject> route = route(pl, storyId);
        int at = -1;
        for (int i = 0; i < route.size(); i++) if (s(route.get(i), "sceneMark").equals(s(sc, "sceneMark"))) at = i;
        if (l(p, "jumpType") == 1) {
            if (at <= 0) throw fail("197002", "已经是第一个场景了");
            sc = scenes.get(s(route.get(at - 1), "sceneMark"));
            route.subList(at, route.size()).clear();
        } else if (l(p, "jumpType") == 2) {
            String next = s(last(sc), "nextSceneMark");
            for (JsonObject ch : list(sc, "choices")) if (pl.chosen.contains(l(ch, "id"))) next = s(ch, "nextSceneMark");
            if (next.isEmpty() || l(last(sc), "endStatus") != 0) throw fail("197001", "已经是最后一个场景了");
            sc = scenes.get(next);
        }
        for (int i = 0; l(p, "mapId") != 0 && i < route.size(); i++) {
            if (l(route.get(i), "id") == l(p, "mapId")) route.subList(i, route.size()).clear();
        }
        JsonObject c = chapters.get(l(sc, "chapterId"));
        if (!member && l(c, "score") > 0 && !pl.unlocked.contains(l(c, "id"))) {
            throw new Fail("191003", message("191003"), "http://cdn.story.example/voice/need_score.mp3",
                    o("chapterScore", l(c, "score"), "playerScore", pl.score, "chapterId", l(c, "id")));
        }
        if (!member && c.has("member")) throw tip("193004", message("193004"), "need_vip");
        String mark = s(sc, "sceneMark");
        pl.reached.add(l(c, "id"));
        if (route.isEmpty() || !s(route.get(route.size() - 1), "sceneMark").equals(mark)) route.add(node(storyId, sc, ++ids));
        JsonArray plots = new JsonArray(), choices = new JsonArray(), props = new JsonArray(), heads = new JsonArray();
        boolean from = true;
        for (JsonObject plot : list(sc, "plots")) from &= l(plot, "id") != l(p, "plotId");
        for (JsonObject plot : list(sc, "plots")) {
            from |= l(plot, "id") == l(p, "plotId");
            JsonObject out = with(plot, "sceneMark", mark);
            for (String k : new String[]{"labelId", "endStatus"}) if (!out.has(k)) out.addProperty(k, 0);
            for (String k : new String[]{"backgroundImg", "nextSceneMark"}) if (!out.has(k)) out.addProperty(k, "");
            if (from) plots.add(out);
        }
        if (sc.has("question")) {
            choices.add(with(with(sc.getAsJsonObject("question"), "type", 1), "sceneMark", mark));
            for (JsonObject ch : list(sc, "choices")) {
                choices.add(with(with(with(ch, "type", 2), "sceneMark", mark), "status", pl.chosen.contains(l(ch, "id")) ? 2 : 1));
            }
        }
        for (JsonObject pr : pl.propScenes.add(mark) ? list(sc, "props") : new ArrayList<JsonObject>()) {
            JsonObject def = find(list(cat, "props"), l(pr, "id"));
            pl.bag.merge(l(pr, "id"), (int) l(pr, "num"), Integer::sum);
            props.add(o("id", l(pr, "id"), "num", l(pr, "num"), "icon", s(def, "propertyIcon"), "name", s(def, "propertyName")));
        }
        JsonObject b = book(storyId);
        if (!s(b, "beListenStr").isEmpty()) for (JsonObject rp : list(cat, "rankPlayers")) heads.add(s(rp, "icon"));
        return o("story", book(pl, storyId), "chapter", index(pl, c), "plotVos", plots, "choiceVos", choices,
                "playerPropertyChangeList", props, "beListenStr", s(b, "beListenStr"), "beListenHeadImgList", heads);
    }

    private static JsonObject last(JsonObject sc) {
        return last(sc.getAsJsonArray("plots"));
    }

    private static JsonObject last(JsonArray a) {
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private static List<JsonObject> route(Player pl, long storyId) {
        return pl.routes.computeIfAbsent(storyId, k -> new ArrayList<>());
    }

    /** A route node: mapType 3 marks an ending scene, 1 any other (the history list marks an open end 4). */
    private static JsonObject node(long storyId, JsonObject sc, long id) {
        return o("id", id, "storyId", storyId, "nodeName", s(sc, "name"), "sceneMark", s(sc, "sceneMark"),
                "mapType", l(last(sc), "endStatus") != 0 ? 3 : 1, "choiceType", 0, "choiceContentListStr", null);
    }

    private static List<JsonObject> copy(List<JsonObject> route) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : route) out.add(n.deepCopy());
        return out;
    }

    private static JsonObject atlas(Player pl, JsonObject lb) {
        int has = 0;
        for (JsonObject other : labels.values()) if (l(other, "storyId") == l(lb, "storyId") && pl.owned.contains(l(other, "id"))) has++;
        return o("id", l(lb, "id"), "storyId", l(lb, "storyId"), "name", s(lb, "name"), "description", s(lb, "description"),
                "icon", s(lb, "icon"), "starNum", l(lb, "starNum"), "isPopup", l(lb, "isPopup"),
                "status", pl.owned.contains(l(lb, "id")) ? 1 : 0, "hasNum", has);
    }

    // ---------------------------------------------------------------- archives

    /** sortNum 1 is the one automatic archive of a story, replaced on each save; newest first. */
    private static void archive(Player pl, JsonObject p) {
        JsonObject c = chapters.get(l(p, "chapterId"));
        if (c == null || l(c, "storyId") != l(p, "storyId")) throw fail("196001", "存档失败");
        if (l(p, "sortNum") == 1) pl.archives.removeIf(r -> l(r, "sortNum") == 1 && l(r, "storyId") == l(p, "storyId"));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        pl.archives.add(0, with(with(p, "id", ++ids), "updateTime", time));
        pl.reached.add(l(c, "id"));
    }

    private static JsonObject record(Player pl, JsonObject r) {
        JsonObject out = r.deepCopy(), b = book(l(r, "storyId"));
        out.remove("playerId");
        out.addProperty("storyName", s(b, "name"));
        out.addProperty("storyImg", s(b, "icon"));
        out.addProperty("chapterName", s(chapters.get(l(r, "chapterId")), "name"));
        out.addProperty("hasChapterNum", reachedIn(pl, l(r, "storyId")));
        out.addProperty("totalChapterNum", chaptersOf(l(r, "storyId")).size());
        return out;
    }

    // ---------------------------------------------------------------- comments

    private static JsonObject comment(Player pl, JsonObject c) {
        JsonObject out = c.deepCopy();
        for (String k : new String[]{"likes", "storyId", "type"}) out.remove(k);
        out.addProperty("showLikeNum", String.valueOf(l(c, "likes")));
        out.addProperty("showWatchNum", String.valueOf(l(c, "likes") * 3 + 1));
        out.addProperty("playerLikeType", pl.commentLikes.contains(l(c, "id")) ? 1 : 0);
        return out;
    }

    /** Newest first, PAGE at a time; bizId asks for the page after that id; history is the player's own writings. */
    private static JsonArray commentPage(Player pl, String path, JsonObject p) {
        int type = path.startsWith("story/playerComment") ? 1 : 2;
        boolean mine = path.endsWith("history"), after = !p.has("bizId");
        JsonArray a = new JsonArray();
        for (JsonObject c : comments) {
            if (l(c, "storyId") != l(p, "storyId") || l(c, "type") != type || mine && !pl.playerId.equals(s(c, "playerId"))) continue;
            if (after && a.size() < PAGE) a.add(comment(pl, c));
            if (l(c, "id") == l(p, "bizId")) after = true;
        }
        return a;
    }

    // ---------------------------------------------------------------- json helpers

    private static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) out.add((String) kv[i], t(kv[i + 1]));
        return out;
    }

    private static JsonObject with(JsonObject o, String k, Object v) {
        JsonObject out = o.deepCopy();
        out.add(k, t(v));
        return out;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(t(it));
        return a;
    }

    private static JsonElement t(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v);
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static long l(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() || v.equals("false") ? 0 : v.equals("true") ? 1 : (long) Double.parseDouble(v);
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(List<JsonObject> items, long id) {
        for (JsonObject it : items) if (l(it, "id") == id) return it;
        throw fail("190002", "找不到这一项");
    }

    private static int bytes(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64).length;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Sorted by "count", which gives way to the rank as a string ("1", "2", ...). */
    private static JsonArray ranked(List<JsonObject> nodes) {
        nodes.sort((x, y) -> Long.compare(l(y, "count"), l(x, "count")));
        JsonArray a = new JsonArray();
        for (JsonObject n : nodes) {
            n.remove("count");
            n.addProperty("rank", String.valueOf(a.size() + 1));
            a.add(n);
        }
        return a;
    }

    // ---------------------------------------------------------------- transport

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No connection is kept for reuse, so a run that points the proxy elsewhere is not answered from here.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Missing art: a 48 px square of one plain colour, picked from the path so that images tell apart. */
    private static byte[] png(String key) throws IOException {
        int[] palette = {0x4F86C6, 0xE07A5F, 0x81B29A, 0xF2CC8F, 0x9C89B8, 0x5C6B8A};
        int c = palette[Math.floorMod(key.hashCode(), palette.length)], w = 48, row = 1 + w * 3;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < raw.length; i++) raw[i] = i % row == 0 ? 0 : (byte) (c >> (16 - 8 * ((i % row - 1) % 3)));
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
