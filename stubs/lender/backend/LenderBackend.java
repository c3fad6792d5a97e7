// Working replacement of the app's backend for tests and the start example: a small HTTP server
// (com.sun.net.httpserver) on a free loopback port that answers the calls of
// im.fenqi.qumanfen.api.QumanfenService in the {status, msg, data} envelope, with accounts, codes,
// open-card applications and withdrawals of its own, the catalogue (web manifest and resources
// too) read from stubs/lender/backend/catalogue.json, and plain stand-ins of the remote-ip service
// and of WeChat's sns sign-in API. The app reaches it through the system property "qumanfen.backend"
// (see install()), which the InterceptorHolder stand-in reads to rewrite every request's
// scheme, host and port; paths and queries are kept, so the server routes on paths only.
package lender.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import network.tools.core.InterceptorHolder;

public final class LenderBackend {

    /** The system property the InterceptorHolder stand-in reads. */
    public static final String PROPERTY = InterceptorHolder.BACKEND_PROPERTY;

    /** Read relative to the working directory, which is the project root in tests. */
    public static final String CATALOGUE = "stubs/lender/backend/catalogue.json";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TOKEN_HEADER = "access-token";

    private static final int OK = 0;
    private static final int FAILURE = 1;
    private static final int NO_DATA = 2;
    private static final int TOKEN_INVALID = 5;

    private static final int STATUS_NEW = 0;
    private static final int STATUS_APPLIED = 10;
    private static final int STATUS_REVIEWING = 20;
    private static final int STATUS_APPROVED = 50;
    private static final int STATUS_REFUSED = -20;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern USER_PATH = Pattern.compile(
            "/jdmdxcredit/credit/application/([^/]+)/status"
                    + "|/jdmdxmember/userLevel/(summary|status)/([^/]+)"
                    + "|/jdmdxmember/activity/([^/]+)/(alert|banner)/qmf"
                    + "|/jdmdxmember/invite/([^/]+)/entrance");

    private final JsonObject catalogue;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // State, guarded by this.
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Account> accountsByMobile = new HashMap<String, Account>();
    private final Map<String, Account> accountsByToken = new HashMap<String, Account>();
    private final Map<String, List<String>> records = new HashMap<String, List<String>>();
    private final Map<String, String> wxCodes = new HashMap<String, String>();
    private final Map<String, String> wxTokens = new HashMap<String, String>();
    private int nextUserId = 100001;

    /** One user of the replacement. */
    private static final class Account {
        final String id;
        final String mobile;
        int status = STATUS_NEW;
        String appId;
        int applications;
        int requestedAmount;
        long submittedAt;
        boolean wechatSkipped;
        String nickName;
        String avatarUrl;
        int exp;
        int credit;
        final List<long[]> withdrawals = new ArrayList<long[]>();

        Account(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    /** The answer of one request: an HTTP code, a content type and the bytes. */
    private static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private LenderBackend(JsonObject catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "lender-backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (address.getAddress() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        baseUrl = "http://" + host + ":" + address.getPort();
    }

    /** Reads the catalogue and starts the server on a free loopback port. */
    public static LenderBackend start() {
        try {
            LenderBackend backend = new LenderBackend(readCatalogue(new File(CATALOGUE)));
            backend.server.start();
            backend.log("started at " + backend.baseUrl);
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("lender backend could not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Points the app's requests at this server (the system property qumanfen.backend). */
    public LenderBackend install() {
        System.setProperty(PROPERTY, baseUrl);
        return this;
    }

    /** Stops the server; the property is cleared when it still names this server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
        log("stopped");
    }

    /** The code last sent to the mobile and not used yet, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The JSON bodies received so far: "trace", "device" or "wechat". */
    public synchronized List<String> recorded(String kind) {
        List<String> list = records.get(kind);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = readText(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            synchronized (this) {
                answer = route(path, query, body, token, caller);
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + answer.code
                    + (answer.type.startsWith("application/json") && answer.body.length < 300
                    ? " " + new String(answer.body, UTF8) : ""));
        } catch (RuntimeException e) {
            log("failed: " + e);
            answer = json(500, envelope(FAILURE, "服务器开小差了，请稍后再试", null));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private Answer route(String path, Map<String, String> query, String body, String token, String caller) {
        // Services of other hosts, reached through the rewritten host.
        if (path.equals("/wechat-api/extra/remote-ip")) {
            JsonObject ip = new JsonObject();
            ip.addProperty("ip", caller);
            return ok(ip);
        }
        if (path.equals("/sns/oauth2/access_token")) {
            return json(200, wxAccessToken(query));
        }
        if (path.equals("/sns/userinfo")) {
            return json(200, wxUserInfo(query));
        }
        if (path.startsWith("/img/")) {
            return new Answer(200, "image/png", png(path.hashCode() & 0xFFFFFF));
        }
        if (path.startsWith("/ltvfe/cl/")) {
            return webFile(path);
        }

        // Calls that need no user.
        if (path.equals("/jdmdxcredit/authentication/code")) {
            return sendCode(query.get("mobile"));
        }
        if (path.equals("/jdmdxcredit/authentication")) {
            return authenticate(parseObject(body));
        }
        if (path.equals("/jdmdx-trace/trace")) {
            record("trace", body);
            return ok(null);
        }
        if (path.equals("/com.lender.jdmdx.credit/jdmdx-credit/system-config/map")) {
            return onlineConfig(query.get("serverName"));
        }
        if (path.equals("/superapp/openAccountCenter/areas/supportedAreas")) {
            return list(catalogue.getAsJsonArray("areas"));
        }
        if (path.equals("/superapp/openAccountCenter/enums/secondaryEnums")) {
            String typeName = query.get("typeName");
            JsonObject industries = catalogue.getAsJsonObject("industries");
            return list(typeName == null ? null : industries.getAsJsonArray(typeName));
        }

        // Calls for a user: the token names the user, and any user id sent must be that user's.
        Matcher m = USER_PATH.matcher(path);
        String pathUser = null;
        if (m.matches()) {
            for (int i = 1; i <= m.groupCount() && pathUser == null; i++) {
                String g = m.group(i);
                if (g != null && !g.equals("summary") && !g.equals("status")) {
                    pathUser = g;
                }
            }
        }
        JsonObject json = body.isEmpty() ? new JsonObject() : parseObject(body);
        String bodyUser = string(json, "userId");
        boolean known = m.matches() || KNOWN_USER_PATHS.contains(path);
        if (!known) {
            return json(404, envelope(FAILURE, "接口不存在", null));
        }
        Account account = token == null ? null : accountsByToken.get(token);
        if (account == null
                || (pathUser != null && !pathUser.equals(account.id))
                || (query.get("userId") != null && !query.get("userId").equals(account.id))
                || (bodyUser != null && !bodyUser.equals(account.id))) {
            return json(200, envelope(TOKEN_INVALID, "登录状态已失效，请重新登录", null));
        }
        advance(account);

        if (m.matches()) {
            if (m.group(1) != null) {
                return ok(userStatus(account));
            }
            if (m.group(2) != null) {
                return ok(m.group(2).equals("summary") ? vipLevels() : userLevel(account));
            }
            if (m.group(5) != null) {
                return m.group(5).equals("alert")
                        ? list(visible(catalogue.getAsJsonArray("promotions"), account, null))
                        : list(visible(catalogue.getAsJsonArray("banners"), account, query.get("type")));
            }
            int minLevel = catalogue.getAsJsonObject("invite").get("minLevel").getAsInt();
            return ok(new JsonPrimitive(level(account) >= minLevel));
        }
        if (path.equals("/jdmdxloan/native/homepage")) {
            return ok(cashPage(account));
        }
        if (path.equals("/jdmdxloan/native/homepage/click")) {
            return cardAction(account, intOf(query.get("cardId"), -1));
        }
        if (path.equals("/jdmdxloan/native/configinfo")) {
            return ok(guidePage(account));
        }
        if (path.equals("/jdmdxcredit/openCard/credit/application")) {
            return openCard(account, json);
        }
        if (path.equals("/jdmdxloan/withdraw/pre")) {
            return ok(withdraw(account, intOf(query.get("loan"), 0)));
        }
        if (path.equals("/jdmdxcredit/superapp/mypage/homepage")) {
            return ok(myPage(account));
        }
        if (path.equals("/jdmdxcredit/superapp/mypage/settings")) {
            return ok(settings(account));
        }
        if (path.equals("/jdmdxcredit/superapp/device/common")) {
            record("device", body);
            return ok(null);
        }
        // "/superapp/openAccountCenter/userInfo/weixinInfo"
        return uploadWechat(account, json, body);
    }

    /** The web manifest (each resource's name and URL) and the resources it names. */
    private Answer webFile(String path) {
        JsonObject manifest = new JsonObject();
        for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("webResources").entrySet()) {
            JsonObject resource = e.getValue().getAsJsonObject();
            String url = resource.get("url").getAsString();
            if (path.equals(URI.create(url).getPath())) {
                return new Answer(200, resource.get("type").getAsString(), resource.get("body").getAsString().getBytes(UTF8));
            }
            manifest.addProperty(e.getKey(), url);
        }
        return path.equals("/ltvfe/cl/manifest.json") ? json(200, manifest) : json(404, envelope(FAILURE, "接口不存在", null));
    }

    private static final List<String> KNOWN_USER_PATHS = new ArrayList<String>();

    static {
        KNOWN_USER_PATHS.add("/jdmdxloan/native/homepage");
        KNOWN_USER_PATHS.add("/jdmdxloan/native/homepage/click");
        KNOWN_USER_PATHS.add("/jdmdxloan/native/configinfo");
        KNOWN_USER_PATHS.add("/jdmdxcredit/openCard/credit/application");
        KNOWN_USER_PATHS.add("/jdmdxloan/withdraw/pre");
        KNOWN_USER_PATHS.add("/jdmdxcredit/superapp/mypage/homepage");
        KNOWN_USER_PATHS.add("/jdmdxcredit/superapp/mypage/settings");
        KNOWN_USER_PATHS.add("/jdmdxcredit/superapp/device/common");
        KNOWN_USER_PATHS.add("/superapp/openAccountCenter/userInfo/weixinInfo");
    }

    // ---------------------------------------------------------------- sign-in

    private Answer sendCode(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return ok(FAILURE, "请输入正确的手机号码", null);
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        log("验证码 " + mobile + ": " + code);
        return ok(OK, "验证码已发送", null);
    }

    private Answer authenticate(JsonObject login) {
        String mobile = string(login, "mobile");
        String code = string(login, "validateCode");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return ok(FAILURE, "请输入正确的手机号码", null);
        }
        String expected = codes.get(mobile);
        if (expected == null) {
            return ok(FAILURE, "请先获取验证码", null);
        }
        if (!expected.equals(code)) {
            return ok(FAILURE, "验证码错误，请重新输入", null);
        }
        codes.remove(mobile);
        Account account = accountsByMobile.get(mobile);
        if (account == null) {
            account = new Account(String.valueOf(nextUserId++), mobile);
            accountsByMobile.put(mobile, account);
        }
        String token = hex(16);
        accountsByToken.put(token, account);
        earn(account, "login", 1);

        JsonObject resp = new JsonObject();
        resp.addProperty("userId", account.id);
        resp.addProperty("token", token);
        resp.addProperty("mobile", account.mobile);
        resp.addProperty("userTag", catalogue.get("userTag").getAsString());
        return ok(resp);
    }

    // ---------------------------------------------------------------- application and credit

    /** An application under review is decided once the review time has passed. */
    private void advance(Account account) {
        long review = credit("reviewSeconds") * 1000L;
        if (account.status == STATUS_REVIEWING && System.currentTimeMillis() - account.submittedAt >= review) {
            if (account.wechatSkipped) {
                account.status = STATUS_REFUSED;
            } else {
                account.status = STATUS_APPROVED;
                int approved = credit("approvedCredit");
                account.credit = account.requestedAmount > 0 ? Math.min(account.requestedAmount, approved) : approved;
            }
            log("application " + account.appId + " of user " + account.id + " -> " + account.status);
        }
    }

    private Answer openCard(Account account, JsonObject body) {
        if (account.status != STATUS_NEW) {
            return ok(FAILURE, "您已提交过开通申请", null);
        }
        int amount = body.has("loanAmount") ? body.get("loanAmount").getAsInt() : 0;
        if (amount < 0 || amount > credit("maxCredit")) {
            return ok(FAILURE, "申请金额超出可申请范围", null);
        }
        account.applications++;
        account.requestedAmount = amount;
        account.appId = "QMF" + account.id + String.format(Locale.US, "%03d", account.applications);
        account.status = STATUS_APPLIED;
        earn(account, "openCard", 1);
        return ok(OK, "申请已提交", null);
    }

    private Answer uploadWechat(Account account, JsonObject info, String body) {
        record("wechat", body);
        account.wechatSkipped = info.has("skipped") && info.get("skipped").getAsBoolean();
        if (!account.wechatSkipped) {
            account.nickName = string(info, "nickName");
            account.avatarUrl = string(info, "headImageUrl");
            earn(account, "wechat", 1);
        }
        if (account.status == STATUS_APPLIED) {
            account.status = STATUS_REVIEWING;
            account.submittedAt = System.currentTimeMillis();
        }
        return ok(OK, "提交成功", null);
    }

    private JsonObject withdraw(Account account, int loan) {
        JsonObject info = new JsonObject();
        info.addProperty("appId", account.appId);
        info.addProperty("viewUrl", creditText("pageUrl"));
        if (account.status != STATUS_APPROVED) {
            info.addProperty("checkStatus", 300);
            return info;
        }
        int step = Math.max(1, credit("step"));
        if (loan < credit("minLoan") || loan > available(account) || loan % step != 0) {
            info.addProperty("checkStatus", 200);
            return info;
        }
        account.withdrawals.add(new long[]{loan, System.currentTimeMillis()});
        earn(account, "withdraw", loan);
        info.addProperty("checkStatus", 0);
        info.addProperty("loanUrl", creditText("loanUrl"));
        return info;
    }

    private int available(Account account) {
        return account.status == STATUS_APPROVED ? account.credit - unpaid(account) : 0;
    }

    private static int unpaid(Account account) {
        int sum = 0;
        for (long[] w : account.withdrawals) {
            sum += (int) w[0];
        }
        return sum;
    }

    private boolean overdue(Account account) {
        long days = credit("loanDays") * 24L * 3600L * 1000L;
        for (long[] w : account.withdrawals) {
            if (System.currentTimeMillis() - w[1] > days) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- pages

    private JsonObject statusEntry(Account account) {
        return catalogue.getAsJsonObject("statuses").getAsJsonObject(String.valueOf(account.status));
    }

    private JsonObject userStatus(Account account) {
        JsonObject s = new JsonObject();
        s.addProperty("status", String.valueOf(account.status));
        s.addProperty("desc", statusEntry(account).get("desc").getAsString());
        s.addProperty("appId", account.appId);
        s.addProperty("viewUrl", creditText("pageUrl"));
        return s;
    }

    private JsonObject cashPage(Account account) {
        JsonObject entry = statusEntry(account);
        int available = available(account);
        JsonObject page = new JsonObject();
        page.addProperty("status", account.status);
        page.addProperty("appId", account.appId);
        page.addProperty("totalCredit", account.status == STATUS_APPROVED ? account.credit : 0);
        page.addProperty("availableCredit", available);
        page.addProperty("minLoan", credit("minLoan"));
        page.addProperty("defaultLoan", account.status == STATUS_APPROVED
                ? Math.min(credit("defaultLoan"), available) : credit("defaultLoan"));
        page.addProperty("loanHint", creditText("loanHint"));
        page.addProperty("loanTip", creditText("loanTip"));
        page.addProperty("step", credit("step"));
        page.addProperty("withdrawable", account.status == STATUS_APPROVED && available >= credit("minLoan"));
        page.addProperty("btnDesc", entry.get("btnTitle").getAsString());
        page.add("cards", cards(account));
        page.add("recommend", sections(catalogue.getAsJsonArray("recommend"), account));
        page.add("privilege", sections(catalogue.getAsJsonArray("privilege"), account));
        return page;
    }

    private JsonArray cards(Account account) {
        JsonObject entry = statusEntry(account);
        JsonArray cards = new JsonArray();
        for (JsonElement e : visible(catalogue.getAsJsonArray("cards"), account, null)) {
            JsonObject card = e.getAsJsonObject();
            int max = card.get("maxCredit").getAsInt();
            card.addProperty("maxCredit", String.valueOf(account.status == STATUS_APPROVED ? available(account) : max));
            card.addProperty("creditTitle", entry.get("creditTitle").getAsString());
            card.addProperty("btnTitle", entry.get("btnTitle").getAsString());
            card.remove("applyUrl");
            cards.add(card);
        }
        return cards;
    }

    private Answer cardAction(Account account, int cardId) {
        JsonObject card = null;
        for (JsonElement e : catalogue.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() == cardId && shown(c, account)) {
                card = c;
            }
        }
        if (card == null) {
            return ok(FAILURE, "该卡片暂不可用", null);
        }
        JsonObject entry = statusEntry(account);
        String type = entry.get("action").getAsString();
        JsonObject action = new JsonObject();
        action.addProperty("type", type);
        if (type.equals("url")) {
            action.addProperty("value", entry.has("url") ? entry.get("url").getAsString() : card.get("applyUrl").getAsString());
        } else {
            action.addProperty("value", entry.get("message").getAsString());
        }
        return ok(action);
    }

    private JsonObject guidePage(Account account) {
        JsonArray cards = cards(account);
        JsonObject page = new JsonObject();
        page.add("card", cards.size() > 0 ? cards.get(0) : JsonNull.INSTANCE);
        page.addProperty("defaultLoan", credit("defaultLoan"));
        page.addProperty("minLoan", credit("minLoan"));
        page.addProperty("repaymentFlag", unpaid(account) > 0);
        page.addProperty("available", available(account));
        page.addProperty("total", account.status == STATUS_APPROVED ? account.credit : 0);
        page.add("recommend", sections(catalogue.getAsJsonArray("recommend"), account));
        page.add("privilege", sections(catalogue.getAsJsonArray("privilege"), account));
        return page;
    }

    private JsonObject myPage(Account account) {
        JsonObject service = catalogue.getAsJsonObject("service");
        boolean approved = account.status == STATUS_APPROVED;
        JsonObject page = new JsonObject();
        page.addProperty("phoneNumber", masked(account.mobile));
        page.addProperty("accountBalance", available(account));
        page.addProperty("overDue", overdue(account));
        page.addProperty("totalUnpayed", unpaid(account));
        page.addProperty("onlineServiceTime", service.get("onlineServiceTime").getAsString());
        page.addProperty("servicePhoneNumber", service.get("servicePhoneNumber").getAsString());
        page.addProperty("serviceTime", service.get("serviceTime").getAsString());
        page.addProperty("openAccountStatus", statusEntry(account).get("myPage").getAsString());
        page.addProperty("maxCreditAmount", approved ? account.credit : credit("maxCredit"));
        page.addProperty("directOpenAccountSucceed", approved);
        if (approved) {
            JsonObject quota = new JsonObject();
            quota.addProperty("frozenCredit", 0);
            quota.addProperty("totalCredit", account.credit);
            quota.addProperty("residueCredit", available(account));
            quota.addProperty("servicePhoneNumber", service.get("servicePhoneNumber").getAsString());
            page.add("creditInfo", quota);
        }
        return page;
    }

    private JsonObject settings(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("mobile", account.mobile);
        user.addProperty("userTag", catalogue.get("userTag").getAsString());
        user.addProperty("appId", account.appId);
        user.addProperty("directOpenAccountSucceed", account.status == STATUS_APPROVED);
        return user;
    }

    // ---------------------------------------------------------------- levels

    private JsonObject levels() {
        return catalogue.getAsJsonObject("levels");
    }

    private int level(Account account) {
        int byExp = account.exp / levels().get("expPerLevel").getAsInt();
        return Math.min(byExp, levels().get("maxLevel").getAsInt());
    }

    /** Tiers cover four levels each. */
    private JsonObject tier(int level) {
        JsonArray tiers = levels().getAsJsonArray("tiers");
        return tiers.get(Math.min(level / 4, tiers.size() - 1)).getAsJsonObject();
    }

    /** Adds the points of one event (times count, or per "per" units), at the user's multiplier. */
    private void earn(Account account, String event, int count) {
        for (JsonElement e : catalogue.getAsJsonArray("exp")) {
            JsonObject rule = e.getAsJsonObject();
            if (rule.get("event").getAsString().equals(event)) {
                int units = rule.has("per") ? count / rule.get("per").getAsInt() : count;
                double multiplier = Double.parseDouble(tier(level(account)).get("expMultiplier").getAsString());
                account.exp += (int) Math.round(units * rule.get("points").getAsInt() * multiplier);
            }
        }
    }

    private JsonObject userLevel(Account account) {
        int level = level(account);
        int per = levels().get("expPerLevel").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("userName", account.nickName != null ? account.nickName : masked(account.mobile));
        info.addProperty("currentLevel", level);
        info.addProperty("currentExp", account.exp);
        info.addProperty("currentLevelExpFloor", level * per);
        info.addProperty("currentLevelExpCeiling", (level + 1) * per);
        info.addProperty("title", tier(level).get("title").getAsString());
        info.addProperty("avatarUrl", account.avatarUrl);
        info.addProperty("expMultiplier", tier(level).get("expMultiplier").getAsString());
        return info;
    }

    private JsonObject vipLevels() {
        int per = levels().get("expPerLevel").getAsInt();
        JsonArray configs = new JsonArray();
        for (int level = 0; level <= levels().get("maxLevel").getAsInt(); level++) {
            JsonArray rewards = new JsonArray();
            for (JsonElement e : levels().getAsJsonArray("rewards")) {
                JsonObject reward = e.getAsJsonObject();
                if (reward.get("fromLevel").getAsInt() <= level) {
                    JsonObject r = new JsonObject();
                    r.addProperty("name", reward.get("name").getAsString());
                    r.addProperty("logoUrl", imageUrl(reward.get("logoUrl").getAsString()));
                    rewards.add(r);
                }
            }
            JsonObject config = new JsonObject();
            config.addProperty("level", level);
            config.addProperty("title", tier(level).get("title").getAsString());
            config.addProperty("expFloor", level * per);
            config.add("rewards", rewards);
            configs.add(config);
        }
        JsonArray rules = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("exp")) {
            JsonObject rule = e.getAsJsonObject();
            rules.add(rule.get("rule").getAsString() + " +" + rule.get("points").getAsInt() + "活力值");
        }
        JsonObject info = new JsonObject();
        info.add("levelConfigs", configs);
        info.add("expRules", rules);
        return info;
    }

    // ---------------------------------------------------------------- catalogue

    private Answer onlineConfig(String serverName) {
        JsonObject all = catalogue.getAsJsonObject("onlineConfig");
        if (serverName == null || !all.has(serverName)) {
            return ok(NO_DATA, "暂无配置", null);
        }
        // Every value goes out as a string; objects as their JSON text.
        JsonObject map = new JsonObject();
        for (Map.Entry<String, JsonElement> e : all.getAsJsonObject(serverName).entrySet()) {
            JsonElement v = e.getValue();
            map.addProperty(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : gson.toJson(v));
        }
        return ok(map);
    }

    /** Titled sections, each with the entries the user may see; empty sections are left out. */
    private JsonArray sections(JsonArray sections, Account account) {
        JsonArray out = new JsonArray();
        for (JsonElement e : visible(sections, account, null)) {
            JsonObject section = e.getAsJsonObject();
            JsonArray content = visible(section.getAsJsonArray("content"), account, null);
            if (content.size() > 0) {
                section.add("content", content);
                out.add(section);
            }
        }
        return out;
    }

    /**
     * Copies of the entries the user may see: "statuses" lists the application statuses an entry
     * is for, "minLevel" the lowest level, "type" (when asked for) the entry's type. Those keys are
     * left off the copies, and /img/ paths become URLs of this server.
     */
    private JsonArray visible(JsonArray entries, Account account, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!shown(entry, account)) {
                continue;
            }
            if (type != null && entry.has("type") && !entry.get("type").getAsString().equals(type)) {
                continue;
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> f : entry.entrySet()) {
                String key = f.getKey();
                if (key.equals("statuses") || key.equals("minLevel") || key.equals("type")) {
                    continue;
                }
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    copy.addProperty(key, imageUrl(v.getAsString()));
                } else {
                    copy.add(key, v.deepCopy());
                }
            }
            out.add(copy);
        }
        return out;
    }

    private boolean shown(JsonObject entry, Account account) {
        if (entry.has("minLevel") && level(account) < entry.get("minLevel").getAsInt()) {
            return false;
        }
        if (entry.has("statuses")) {
            for (JsonElement s : entry.getAsJsonArray("statuses")) {
                if (s.getAsInt() == account.status) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private String imageUrl(String value) {
        return value.startsWith("/img/") ? baseUrl + value : value;
    }

    private int credit(String key) {
        return catalogue.getAsJsonObject("credit").get(key).getAsInt();
    }

    private String creditText(String key) {
        return catalogue.getAsJsonObject("credit").get(key).getAsString();
    }

    // ---------------------------------------------------------------- WeChat sns stand-in

    private JsonObject wxAccessToken(Map<String, String> query) {
        // Only appid, code and grant_type are read, so the secret is never checked and any appid
        // passes, whereas WeChat's access_token call rejects an unknown appid or a wrong secret.
        String appId = query.get("appid");
        String code = query.get("code");
        if (!"authorization_code".equals(query.get("grant_type")) || code == null || code.isEmpty()) {
            return wxError(40029, "invalid code");
        }
        // Any non-empty code is taken once, whereas WeChat accepts only codes it issued and lets
        // them expire after a few minutes.
        if (wxCodes.containsKey(code)) {
            return wxError(40163, "code been used");
        }
        // One WeChat user on the device: the openid depends on the app id alone.
        String openId = "o" + Integer.toHexString(String.valueOf(appId).hashCode()) + "qmf";
        String token = hex(16);
        wxCodes.put(code, openId);
        wxTokens.put(token, openId);
        JsonObject resp = new JsonObject();
        resp.addProperty("access_token", token);
        // Nothing ever removes a token from wxTokens, so it keeps working for the server's whole
        // life despite this 7200, while WeChat's tokens lapse after that many seconds.
        resp.addProperty("expires_in", 7200);
        // This refresh token is not stored, and route answers /sns/oauth2/refresh_token and
        // /sns/auth with a 404 envelope, where WeChat serves both calls.
        resp.addProperty("refresh_token", hex(16));
        resp.addProperty("openid", openId);
        resp.addProperty("scope", "snsapi_userinfo");
        // Always sent here, whereas WeChat includes unionid only when the app is bound to an
        // open-platform account.
        resp.addProperty("unionid", unionId(openId));
        return resp;
    }

    private JsonObject wxUserInfo(Map<String, String> query) {
        String openId = query.get("openid");
        String known = wxTokens.get(query.get("access_token"));
        if (known == null || !known.equals(openId)) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("openid", openId);
        // WeChat returns the user's own nickname, sex and region; here they are made up from the
        // openid or left empty.
        resp.addProperty("nickname", "微信用户" + openId.substring(openId.length() - 7, openId.length() - 3));
        resp.addProperty("sex", 0);
        resp.addProperty("province", "");
        resp.addProperty("city", "");
        resp.addProperty("country", "CN");
        // WeChat gives a URL on its own image servers; this one points at this server's /img/
        // route, which answers with a 16 by 16 one-colour PNG.
        resp.addProperty("headimgurl", baseUrl + "/img/wx/" + openId + ".png");
        resp.add("privilege", new JsonArray());
        resp.addProperty("unionid", unionId(openId));
        return resp;
    }

    private static String unionId(String openId) {
        return "u" + Integer.toHexString(("union" + openId).hashCode());
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("errcode", code);
        err.addProperty("errmsg", msg);
        return err;
    }

    // ---------------------------------------------------------------- helpers

    private void record(String kind, String body) {
        List<String> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<String>();
            records.put(kind, list);
        }
        list.add(body);
    }

    private static JsonObject envelope(int status, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private Answer ok(JsonElement data) {
        return ok(OK, "成功", data);
    }

    private Answer ok(int status, String msg, JsonElement data) {
        return json(200, envelope(status, msg, data));
    }

    /** A list answer: status 2 when there is nothing to list. */
    private Answer list(JsonArray items) {
        if (items == null || items.size() == 0) {
            return ok(NO_DATA, "暂无数据", null);
        }
        return ok(items);
    }

    private Answer json(int code, JsonElement body) {
        return new Answer(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF8));
    }

    private static JsonObject readCatalogue(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), UTF8);
        try {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String masked(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), UTF8);
    }

    /** A small one-colour PNG, for the catalogue's images. */
    private static byte[] png(int rgb) {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write((rgb >> 16) & 0xFF);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, size);
        putInt(header, 4, size);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type: RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        byte[] name = type.getBytes(UTF8);
        System.arraycopy(name, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(name, 0, 4);
        crc.update(data, 0, data.length);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private void log(String message) {
        System.out.println("[LenderBackend] " + message);
    }
}
