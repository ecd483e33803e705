// Stand-in for the app's backend and the Taobao pages it reads (servers that can't be had): OkHttp's
// MockWebServer serving HTTP on 127.0.0.1:80 and HTTPS on :443, reached through stubs/hosts. It reads the
// protobuf or query of each request and computes the answer from stubs/backend-data.json. Every
// answer carries an ETag of its body; a matching If-None-Match gets 304 with no body. A path listed
// in the data's "failing" array answers 500.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.xk.span.zutuan.model.Banner;
import com.xk.span.zutuan.model.BannerPlan;
import com.xk.span.zutuan.model.Count;
import com.xk.span.zutuan.model.JumpPlan;
import com.xk.span.zutuan.model.JumpUrl;
import com.xk.span.zutuan.model.Pid;
import com.xk.span.zutuan.model.Search;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.model.StarShop;
import com.xk.span.zutuan.model.TbLogin;
import com.xk.span.zutuan.model.TbSearch;
import com.xk.span.zutuan.model.TbSearchPlan;
import com.xk.span.zutuan.model.TbSign;
import com.xk.span.zutuan.model.Theme;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okhttp3.Protocol;

public class Backend {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final java.util.logging.Logger MOCK_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static MockWebServer http;
    private static MockWebServer https;
    private static JsonObject data;
    private static int pageSize;
    /** openId -> {signDay, day number of the last sign-in} */
    private static final Map<String, long[]> accounts = new HashMap<>();
    /** How many answers were 304s. */
    public static int notModified;
    /** Every request the app made: path and the parsed protobuf or query, newest last. */
    public static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());

    /** Starts both servers once per class loader; call it from inside a Robolectric test. */
    public static synchronized void start() throws Exception {
        MOCK_LOG.setLevel(java.util.logging.Level.WARNING);
        reset();
        if (http != null) {
            return;
        }
        http = new MockWebServer();
        https = new MockWebServer();
        https.useHttps(sslContext().getSocketFactory(), false);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        for (MockWebServer server : new MockWebServer[]{http, https}) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return handle(request);
                }
            });
        }
        start(http, 80);
        start(https, 443);
    }

    public static synchronized void stop() {
        if (http != null) {
            try {
                http.shutdown();
                https.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            http = null;
            https = null;
        }
    }

    /** Reloads the data file and forgets sign-ins and logged requests. */
    public static synchronized void reset() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("backend.data", "stubs/backend-data.json"))) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        pageSize = data.get("pageSize").getAsInt();
        accounts.clear();
        long today = today();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            accounts.put(a.get("openId").getAsString(), new long[]{a.get("signDay").getAsInt(), today - a.get("lastSignDaysAgo").getAsInt()});
        }
        requests.clear();
        notModified = 0;
    }

    /** The data file's JSON, for a run or test that changes what the backend serves. */
    public static JsonObject data() {
        return data;
    }

    private static void start(MockWebServer server, int port) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                server.start(InetAddress.getByName("127.0.0.1"), port);
                return;
            } catch (BindException e) {
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Robolectric makes Conscrypt the first provider; the server then has to use it too. */
    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.tls", "target/test-tls/server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static MockResponse handle(RecordedRequest request) {
        try {
            String target = request.getPath();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : URLDecoder.decode(target.substring(q + 1), "UTF-8");
            String host = request.getHeader("Host").replaceAll(":\\d+$", "");
            if (data.has("failing") && data.getAsJsonArray("failing").contains(new JsonPrimitive(path))) {
                requests.add(new Object[]{path, "failing"});
                return new MockResponse().setResponseCode(500).setBody("failing");
            }
            Object[] answer = answer(host, path, query, request.getBody().readByteArray(), request.getHeader("openid"));
            if (answer == null) {
                return new MockResponse().setResponseCode(404).setBody("not found");
            }
            byte[] body = (byte[]) answer[1];
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
            if (etag.equals(request.getHeader("If-None-Match"))) {
                notModified++;
                return new MockResponse().setResponseCode(304).setHeader("ETag", etag);
            }
            return new MockResponse().setHeader("ETag", etag).setHeader("Content-Type", answer[0]).setBody(new Buffer().write(body));
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static synchronized Object[] answer(String host, String path, String query, byte[] in, String openId) throws Exception {
        switch (path) {
            case "/api/pid":
                return log(path, Pid.PidParams.parseFrom(in), proto(config()));
            case "/api/item": {
                ShopInfor.ShopInfoParams p = ShopInfor.ShopInfoParams.parseFrom(in);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject it : items()) {
                    if ((p.getPd() == 0 || num(it, "pd") == p.getPd()) && (p.getCat() == 0 || num(it, "cat") == p.getCat())
                            && (p.getFilter() == 0 || num(it, "filter") == p.getFilter())) {
                        list.add(it);
                    }
                }
                return log(path, p, itemPage(list, p.getOrder(), p.getPage()));
            }
            case "/api/itemmid": {
                StarShop.StarShopParams p = StarShop.StarShopParams.parseFrom(in);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject it : items()) {
                    boolean kind = p.getMidType() == 5 ? num(it, "outId") == p.getOutId() : num(it, "midType") == p.getMidType();
                    if (kind && (p.getCatEnum() == 0 || num(it, "cat") == p.getCatEnum())) {
                        list.add(it);
                    }
                }
                return log(path, p, itemPage(list, p.getOrder(), p.getPage()));
            }
            case "/api/theme": {
                Theme.ThemeParams p = Theme.ThemeParams.parseFrom(in);
                for (JsonElement e : data.getAsJsonArray("themes")) {
                    if (num(e.getAsJsonObject(), "id") == p.getThemeId()) {
                        return log(path, p, proto(Theme.ThemeData.newBuilder().setData(Theme.ThemeModel.newBuilder()
                                .setTitle(e.getAsJsonObject().get("title").getAsString())).build()));
                    }
                }
                return log(path, p, proto(Theme.ThemeData.getDefaultInstance()));
            }
            case "/api/search": {
                Search.SearchModel p = Search.SearchModel.parseFrom(in);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject it : items()) {
                    if (!p.getKey().isEmpty() && (str(it, "showTitle") + str(it, "recommend")).contains(p.getKey())) {
                        list.add(it);
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonObject it : page(sorted(list, p.getOrder()), p.getPage())) {
                    out.add(searchItem(it));
                }
                JsonObject result = new JsonObject();
                result.add("items", out);
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                return log(path, p, json(answer));
            }
            case "/api/tbsearch": {
                TbSearch.TbSearchParams p = TbSearch.TbSearchParams.parseFrom(in);
                JsonArray out = new JsonArray();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject it : taobao()) {
                    if (!p.getKey().isEmpty() && (str(it, "title") + str(it, "item_description")).contains(p.getKey())) {
                        list.add(it);
                    }
                }
                for (JsonObject it : page(list, p.getPage())) {
                    JsonObject result = it.deepCopy();
                    result.remove("images");
                    result.remove("descImages");
                    out.add(result);
                }
                JsonObject answer = new JsonObject();
                answer.add("results", out);
                return log(path, p, json(answer));
            }
            case "/api/bannerpersion":
            case "/api/banner": {
                Banner.BannerParams p = Banner.BannerParams.parseFrom(in);
                Banner.BannerData.Builder out = Banner.BannerData.newBuilder();
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    boolean personal = b.has("openIds");
                    boolean forUser = personal && openId != null && b.getAsJsonArray("openIds").toString().contains("\"" + openId + "\"");
                    if (path.equals("/api/banner") ? !personal : forUser) {
                        out.addData(Banner.BannerItem.newBuilder().setId(num(b, "id")).setBannerTypeEnum(num(b, "bannerTypeEnum"))
                                .setPicUrl(b.get("picUrl").getAsString()).setItemId(b.get("itemId").getAsLong()).setOutId(num(b, "outId")));
                    }
                }
                return log(path, p, proto(out.build()));
            }
            case "/api/itemcount": {
                Count.CountParams p = Count.CountParams.parseFrom(in);
                Matcher m = Pattern.compile("pd=(\\d+)").matcher(p.getTkItemFilter().toStringUtf8());
                int count = 0;
                for (JsonObject it : items()) {
                    if (!m.matches() || num(it, "pd") == Integer.parseInt(m.group(1))) {
                        count++;
                    }
                }
                return log(path, p, proto(Count.CountData.newBuilder().setCount(count).build()));
            }
            case "/api/tblogin": {
                TbLogin.TbLoginParams p = TbLogin.TbLoginParams.parseFrom(in);
                long[] account = account(p.getOpenId());
                int signDay = today() - account[1] > 1 ? 0 : (int) account[0];
                return log(path, p, proto(TbLogin.TbLoginData.newBuilder().setSignDay(signDay).build()));
            }
            case "/api/tbsign": {
                TbSign.TbSignParams p = TbSign.TbSignParams.parseFrom(in);
                long[] account = account(p.getOpenId());
                long today = today();
                if (account[1] != today) {
                    account[0] = account[1] == today - 1 ? account[0] + 1 : 1;
                    account[1] = today;
                }
                return log(path, p, proto(TbSign.TbSignData.newBuilder().setSignDay((int) account[0]).build()));
            }
            case "/api/jumpurl": {
                JumpUrl.JumpUrlParams p = JumpUrl.JumpUrlParams.parseFrom(in);
                String link = itemLink("jumpurl", p.getItemId(), p.getPid());
                return log(path, p, link == null ? null : proto(JumpUrl.JumpUrlData.newBuilder().setUrl(link).build()));
            }
            case "/api/jumpplan": {
                JumpPlan.JumpPlanParams p = JumpPlan.JumpPlanParams.parseFrom(in);
                String link = itemLink("jumpplan", p.getItemId(), p.getPid());
                return log(path, p, link == null ? null : proto(JumpPlan.JumpPlanData.newBuilder().setUrl(link).build()));
            }
            case "/api/tbsearchplan": {
                TbSearchPlan.TbSearchPlanParams p = TbSearchPlan.TbSearchPlanParams.parseFrom(in);
                String link = itemLink("tbsearchplan", p.getNumIid(), p.getPid());
                return log(path, p, link == null ? null : proto(TbSearchPlan.TbSearchPlanData.newBuilder().setUrl(link).build()));
            }
            case "/api/bannerplan": {
                BannerPlan.BannerPlanParams p = BannerPlan.BannerPlanParams.parseFrom(in);
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    if (num(e.getAsJsonObject(), "id") == p.getBannerId()) {
                        String link = data.getAsJsonObject("links").get("bannerplan").getAsString() + "?bannerId=" + p.getBannerId() + "&pid=" + p.getPid();
                        return log(path, p, proto(BannerPlan.BannerPlanData.newBuilder().setUrl(link).build()));
                    }
                }
                return log(path, p, null);
            }
            default:
                return log(host + path, query, taobaoPage(host, path, query));
        }
    }

    private static Object[] log(String path, Object request, Object[] answer) {
        requests.add(new Object[]{path, request});
        return answer;
    }

    /** The item and description pages of Taobao and Tmall, and the description image service. */
    private static Object[] taobaoPage(String host, String path, String query) {
        Matcher m = Pattern.compile("(\\d{6,})").matcher(host.startsWith("hws.") ? query : path + "?" + query);
        JsonObject item = null;
        if (m.find()) {
            for (JsonObject it : taobao()) {
                if (it.get("num_iid").getAsLong() == Long.parseLong(m.group(1))) {
                    item = it;
                }
            }
        }
        if (item == null) {
            return null;
        }
        long id = item.get("num_iid").getAsLong();
        String title = item.get("title").getAsString();
        if (host.equals("hws.m.taobao.com")) {
            JsonObject d = new JsonObject();
            d.add("images", item.get("images"));
            JsonObject answer = new JsonObject();
            answer.add("data", d);
            return json(answer);
        } else if (host.equals("detail.m.tmall.com") && path.equals("/item.htm")) {
            return html("<html><head><title>" + title + "</title></head><body><script>var _DATA_Detail = {\"api\":{\"id\":" + id + ",\"httpsDescUrl\":\"//detail.m.tmall.com/desc.htm?id="
                    + id + "\"}};</script></body></html>", "UTF-8");
        } else if (host.equals("world.taobao.com") && path.equals("/item/" + id + ".htm")) {
            return html("<html><head><title>" + title + "</title></head><body><script>var g_config = {\"descUrl\":\"//world.taobao.com/desc/"
                    + id + ".htm\",\"id\":" + id + "};</script></body></html>", "GBK");
        } else if (path.equals("/desc.htm") || path.equals("/desc/" + id + ".htm")) {
            StringBuilder page = new StringBuilder("<div>");
            for (JsonElement img : item.getAsJsonArray("descImages")) {
                page.append("<img src=\"").append(img.getAsString()).append("\">");
            }
            return html(page.append("<p>").append(title).append(" 商品详情</p></div>").toString(), host.equals("world.taobao.com") ? "GBK" : "UTF-8");
        }
        return null;
    }

    private static Pid.PidData config() {
        JsonObject c = data.getAsJsonObject("config");
        Pid.BaoInfo.IconMaps.Builder icons = Pid.BaoInfo.IconMaps.newBuilder();
        for (JsonElement e : c.getAsJsonArray("icons")) {
            JsonObject i = e.getAsJsonObject();
            icons.addIconMap(Pid.BaoInfo.IconMaps.IconMap.newBuilder().setIconTypeEnum(num(i, "iconTypeEnum"))
                    .setAlias(i.get("alias").getAsString()).setUrl(i.get("url").getAsString()));
        }
        Pid.PidData.Builder b = Pid.PidData.newBuilder()
                .setBaoInfo(Pid.BaoInfo.newBuilder().setIconMaps(icons.build().toByteString())
                        .setTkItemFilter(ByteString.copyFromUtf8(c.get("tkItemFilter").getAsString())))
                .setShareUrl(str(c, "shareUrl")).setKouling(str(c, "kouling")).setWechat(str(c, "wechat")).setQq(str(c, "qq"))
                .setAndroidPid(str(c, "androidPid")).setShareyu(str(c, "shareyu")).setOrCode(str(c, "orCode"))
                .setAndroidUrl(str(c, "androidUrl")).setIosUrl(str(c, "iosUrl")).setIsAutoJump(num(c, "isAutoJump"))
                .setFirstPid(c.get("firstPid").getAsLong()).setToken(str(c, "token")).setTkid(num(c, "tkid"))
                .setNotShowAll(num(c, "notShowAll")).setApiType(num(c, "apiType")).setTodayName(str(c, "todayName"))
                .setStarName(str(c, "starName")).setSignRule(str(c, "signRule"));
        for (JsonElement e : c.getAsJsonArray("hotKey")) {
            b.addHotKey(e.getAsString());
        }
        return b.build();
    }

    /** order: 0 as listed, 1 by sales, 2 by price after coupon rising, 3 falling. */
    private static List<JsonObject> sorted(List<JsonObject> list, int order) {
        List<JsonObject> out = new ArrayList<>(list);
        if (order == 1) {
            out.sort(Comparator.comparingLong((JsonObject it) -> it.get("sealCount").getAsLong()).reversed());
        } else if (order == 2 || order == 3) {
            Comparator<JsonObject> price = Comparator.comparingLong(it -> it.get("showPrice").getAsLong() - it.get("quanAmount").getAsLong());
            out.sort(order == 2 ? price : price.reversed());
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> list, int page) {
        int from = Math.max(0, (page - 1) * pageSize);
        return from >= list.size() ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    private static Object[] itemPage(List<JsonObject> list, int order, int page) {
        ShopInfor.ShopInfoData.Builder out = ShopInfor.ShopInfoData.newBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd 10:00:00");
        for (JsonObject it : page(sorted(list, order), page)) {
            out.addData(ShopInfor.ItemModel.newBuilder().setItemId(it.get("itemId").getAsLong()).setShowTitle(str(it, "showTitle"))
                    .setPic(str(it, "pic")).setShowPrice(it.get("showPrice").getAsLong()).setEHYPrice(it.get("EHYPrice").getAsLong())
                    .setQuanAmount(it.get("quanAmount").getAsLong()).setQuanStarFee(it.get("quanStarFee").getAsLong())
                    .setRecommend(str(it, "recommend")).setSealCount(num(it, "sealCount"))
                    .setCreateTime(format.format(new Date(System.currentTimeMillis() - num(it, "createDaysAgo") * DAY)))
                    .setIsPinPai(num(it, "isPinPai")).setIsTmall(num(it, "isTmall")));
        }
        return proto(out.build());
    }

    /** An item as the search service lists it: prices in yuan. */
    private static JsonObject searchItem(JsonObject it) {
        long show = it.get("showPrice").getAsLong();
        long quan = it.get("quanAmount").getAsLong();
        JsonObject s = new JsonObject();
        s.addProperty("itemId", it.get("itemId").getAsLong());
        s.addProperty("title", str(it, "showTitle"));
        s.addProperty("pic", str(it, "pic"));
        s.addProperty("SKUPrice", String.valueOf(show / 100.0));
        s.addProperty("price", String.valueOf((show - quan) / 100.0));
        s.addProperty("recommend", str(it, "recommend"));
        s.addProperty("itemType", num(it, "isTmall"));
        s.addProperty("quanMoney", quan / 100);
        s.addProperty("sealCount", num(it, "sealCount"));
        s.addProperty("isTmall", num(it, "isTmall"));
        s.addProperty("itemcolumns", String.valueOf(num(it, "isPinPai") == 1 ? 8 : num(it, "cat")));
        return s;
    }

    /** The link of an item of the catalogue or of Taobao; null for an unknown id. */
    private static String itemLink(String kind, long id, String pid) {
        List<JsonObject> all = items();
        all.addAll(taobao());
        for (JsonObject it : all) {
            if ((it.has("itemId") ? it.get("itemId") : it.get("num_iid")).getAsLong() == id) {
                return data.getAsJsonObject("links").get(kind).getAsString() + "?itemId=" + id + "&pid=" + pid;
            }
        }
        return null;
    }

    private static long[] account(String openId) {
        long[] account = accounts.get(openId);
        if (account == null) {
            account = new long[]{0, Long.MIN_VALUE / 2};
            accounts.put(openId, account);
        }
        return account;
    }

    private static long today() {
        Date now = new Date();
        return (now.getTime() + java.util.TimeZone.getDefault().getOffset(now.getTime())) / DAY;
    }

    private static List<JsonObject> items() {
        return objects("items");
    }

    private static List<JsonObject> taobao() {
        return objects("taobao");
    }

    private static List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static Object[] proto(Message message) {
        return new Object[]{"application/x-protobuf", message.toByteArray()};
    }

    private static Object[] json(JsonObject json) {
        return new Object[]{"application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8)};
    }

    private static Object[] html(String page, String charset) {
        return new Object[]{"text/html;charset=" + charset, page.getBytes(java.nio.charset.Charset.forName(charset))};
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
