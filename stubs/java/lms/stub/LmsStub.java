// Stand-in for the LMS: the velbetec_rest and trainer_rest services on 127.0.0.1, keeping accounts, sessions, units and progress in memory.
package lms.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Start with {@link #start()}, point the app's LMS address at {@link #getBaseUrl()}. Result codes:
 * 0 ok, 1 already registered, 2 wrong user name or password, 3 licence expired (every licence
 * request, and units that are not free), 4 account exists, 5 no such unit, 9 payment not
 * verified, 12 invalid session. Files put with {@link #putFile} are served under /files/.
 */
public class LmsStub {

    static final long SESSION_MILLIS = 24 * 3600 * 1000L;

    static class Account {
        String username, password, email, facebookId, registrationId;
        final List<JsonObject> events = new ArrayList<>();
        final List<Long> eventTimes = new ArrayList<>();
    }

    static class Session {
        Account account;
        long expires;
        String resourceKey;
    }

    static class Unit {
        long id;
        String name, type;
        boolean free;
        int size;
    }

    static class Category {
        long id;
        String name;
        int freeUnits;
        final List<Unit> units = new ArrayList<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> facebookUsers = new HashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<String[]> plans = new ArrayList<>();
    private final List<String> banners = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String[]> mails = new ArrayList<>();
    private List<String> languages = Arrays.asList("en");
    private boolean paymentsVerified;
    private int catalogVersion = 1;

    private LmsStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/", this::serve);
        server.createContext("/files/", this::serveFile);
    }

    public static LmsStub start() throws IOException {
        return start(0);
    }

    /**
     * On the given port (0: a free one). The app's resources name port 8080 of this machine for the
     * remote strings (remote_strings_url_prefix, served here under /files/strings/).
     */
    public static LmsStub start(int port) throws IOException {
        LmsStub stub = new LmsStub(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addCategory(long id, String name, int freeUnits) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        category.freeUnits = freeUnits;
        categories.add(category);
        catalogVersion++;
    }

    /** The first freeUnits units of a category are free; GetUnit hands out the URL of zip. */
    public synchronized void addUnit(long categoryId, long unitId, String name, String type, byte[] zip) {
        for (Category category : categories) {
            if (category.id == categoryId) {
                Unit unit = new Unit();
                unit.id = unitId;
                unit.name = name;
                unit.type = type;
                unit.size = zip.length;
                unit.free = category.units.size() < category.freeUnits;
                category.units.add(unit);
                files.put("units/" + unitId + ".zip", zip);
                catalogVersion++;
                return;
            }
        }
        throw new IllegalArgumentException("No category " + categoryId);
    }

    public synchronized void addPlan(long id, String billerPlanId, String title, String price, String currency,
            String description) {
        plans.add(new String[] {Long.toString(id), billerPlanId, title, price, currency, description});
    }

    /** A plan that unlocks the given categories (ids separated by commas, e.g. "1,2"). */
    public synchronized void addPlan(long id, String billerPlanId, String title, String price, String currency,
            String description, String categories) {
        plans.add(new String[] {Long.toString(id), billerPlanId, title, price, currency, description, categories});
    }

    /** A shop banner of a category: its title and the plans (ids separated by commas) it offers. */
    public synchronized void addBanner(long id, long categoryId, int weight, String title, String planIds) {
        banners.add("<banner Id=\"" + id + "\" weight=\"" + weight + "\" categoryIds=\"" + categoryId + "\"><shop title=\""
                + esc(title) + "\" planIds=\"" + esc(planIds) + "\"/><offering title=\"" + esc(title) + "\" planIds=\""
                + esc(planIds) + "\"/></banner>");
    }

    /** A Facebook access token and the Facebook user it stands for. */
    public synchronized void addFacebookToken(String token, String facebookUserId) {
        facebookUsers.put(token, facebookUserId);
    }

    public synchronized void setLanguages(String... languages) {
        this.languages = Arrays.asList(languages);
    }

    /** Purchase notifications are refused (code 9) until a test says the payments are verified. */
    public synchronized void setPaymentsVerified(boolean verified) {
        paymentsVerified = verified;
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** The push registration id that the app last sent with a login of the account, or null. */
    public synchronized String getRegistrationId(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.registrationId;
    }

    /** Mails the LMS sent: {to, subject, body}. */
    public synchronized List<String[]> getMails() {
        return new ArrayList<>(mails);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
        }
        exchange.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
        params.putAll(parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String reply;
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Result>" + reply + "</Result>\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private String answer(String service, Map<String, String> p) {
        switch (service) {
            case "Login": {
                Account account = accounts.get(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return code(2);
                }
                account.registrationId = p.getOrDefault("registration_id", account.registrationId);
                return openSession(account);
            }
            case "FacebookLogin": {
                String facebookId = facebookUsers.get(p.get("access_token"));
                if (facebookId == null) {
                    return code(2);
                }
                Account account = null;
                for (Account a : accounts.values()) {
                    if (facebookId.equals(a.facebookId)) {
                        account = a;
                    }
                }
                Session guest = session(p);
                if (account == null && guest != null) {
                    account = guest.account;
                } else if (account == null) {
                    account = newAccount("fb_" + facebookId, token(), null);
                }
                account.facebookId = facebookId;
                account.registrationId = p.getOrDefault("registration_id", account.registrationId);
                return openSession(account);
            }
            case "Register": {
                Account account = accounts.get(p.get("username"));
                if (account != null) {
                    return account.password.equals(p.get("password")) ? code(1) + credentials(account) : code(4);
                }
                return code(0) + credentials(newAccount(p.get("username"), p.get("password"), p.get("email")));
            }
            case "ChangeCredentials": {
                Session session = session(p);
                if (session == null) {
                    return code(12);
                }
                Account taken = accounts.get(p.get("username"));
                if (taken != null && taken != session.account) {
                    return code(4);
                }
                accounts.remove(session.account.username);
                session.account.username = p.get("username");
                session.account.email = p.get("username");
                session.account.password = p.get("password");
                accounts.put(session.account.username, session.account);
                return code(0) + credentials(session.account);
            }
            case "ForgotPassword":
                for (Account a : accounts.values()) {
                    if (p.get("email") != null && (p.get("email").equals(a.email) || p.get("email").equals(a.username))) {
                        mails.add(new String[] {p.get("email"), "Your password", a.password});
                        return code(0);
                    }
                }
                return code(2);
            case "GetLicense":
                return session(p) == null ? code(12) : code(3) + "<Subscriptions/>";
            case "ReportProgress": {
                Session session = session(p);
                if (session == null) {
                    return code(12);
                }
                for (JsonElement event : JsonParser.parseString(p.get("report")).getAsJsonArray()) {
                    session.account.events.add(event.getAsJsonObject());
                    session.account.eventTimes.add(System.currentTimeMillis());
                }
                return code(0);
            }
            case "GetProgress": {
                Session session = session(p);
                return session == null ? code(12) : code(0) + progress(session.account, p);
            }
            case "Feedback":
                mails.add(new String[] {p.get("to"), p.get("subject"), p.get("body")});
                return code(0);
            case "ListUnitsMetadata":
                return session(p) == null ? code(12) : code(0) + catalog();
            case "GetUnit": {
                if (session(p) == null) {
                    return code(12);
                }
                for (Category category : categories) {
                    for (Unit unit : category.units) {
                        if (Long.toString(unit.id).equals(p.get("unit_id"))) {
                            return unit.free ? code(0) + "<URL>" + esc(getBaseUrl() + "/files/units/" + unit.id + ".zip")
                                    + "</URL>" : code(3);
                        }
                    }
                }
                return code(5);
            }
            case "PurchasePlan": {
                if (session(p) == null) {
                    return code(12);
                }
                StringBuilder xml = new StringBuilder(code(0)).append("<Plans>");
                for (String[] plan : plans) {
                    xml.append("<Plan id=\"").append(plan[0]).append("\" billerPlanId=\"").append(esc(plan[1]))
                            .append("\" title=\"").append(esc(plan[2])).append("\" price=\"").append(plan[3])
                            .append("\" priceCurrency=\"").append(esc(plan[4])).append("\"><Description>")
                            .append(esc(plan[5])).append("</Description>")
                            .append(plan.length > 6 ? "<categories>" + esc(plan[6]) + "</categories>" : "").append("</Plan>");
                }
                return xml.append("</Plans>").toString();
            }
            case "ListBannersMetadata":
                return session(p) == null ? code(12) : code(0) + String.join("", banners);
            case "Payment":
            case "InPlatPay":
            case "SamsungInAppPurchaseDone":
            case "AmazonAppstoreInAppPurchaseDone":
            case "AndroidMarketInAppPurchaseDone":
            case "BlueViaInAppPurchaseDone":
            case "VerifyPayPalPayment":
            case "OneTimeCharge":
            case "Subscribe":
            case "Unsubscribe": {
                if (session(p) == null) {
                    return code(12);
                }
                paymentNotifications.add(service + " " + p);
                return paymentsVerified ? code(0) : code(9);
            }
            default:
                return null;
        }
    }

    private final List<String> paymentNotifications = new ArrayList<>();

    /** The purchase notifications received with a valid session, each as its service name and parameters. */
    public synchronized List<String> getPaymentNotifications() {
        return new ArrayList<>(paymentNotifications);
    }

    private Account newAccount(String username, String password, String email) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.email = email;
        accounts.put(username, account);
        return account;
    }

    private Session session(Map<String, String> p) {
        Session session = p.get("session_id") == null ? null : sessions.get(p.get("session_id"));
        return session == null || session.expires < System.currentTimeMillis() ? null : session;
    }

    private String openSession(Account account) {
        Session session = new Session();
        session.account = account;
        session.expires = System.currentTimeMillis() + SESSION_MILLIS;
        session.resourceKey = token();
        String id = token();
        sessions.put(id, session);
        StringBuilder xml = new StringBuilder(code(0))
                .append("<SessionId>").append(id).append("</SessionId>")
                .append("<Username>").append(esc(account.username)).append("</Username>")
                .append("<SessionExpirationDate>").append(utc(session.expires)).append("</SessionExpirationDate>")
                .append("<ServerUtcTime>").append(utc(System.currentTimeMillis())).append("</ServerUtcTime>")
                .append("<UnitsMetadataVersion>").append(catalogVersion).append("</UnitsMetadataVersion>")
                .append("<RemoteResourceKey>").append(session.resourceKey).append("</RemoteResourceKey>")
                .append("<RemoteResourceSignature>").append(Integer.toHexString((id + session.resourceKey).hashCode()))
                .append("</RemoteResourceSignature>")
                .append("<AreaMetrics>0</AreaMetrics><SupportedLanguages>");
        for (String language : languages) {
            xml.append("<Language>").append(esc(language)).append("</Language>");
        }
        return xml.append("</SupportedLanguages>").toString();
    }

    private String catalog() {
        StringBuilder xml = new StringBuilder("<UnitsMetadata version=\"").append(catalogVersion).append("\">");
        for (Category category : categories) {
            xml.append("<Category id=\"").append(category.id).append("\" tabName=\"").append(esc(category.name))
                    .append("\" displayName=\"").append(esc(category.name)).append("\" startLevel=\"1\" endLevel=\"")
                    .append(Math.max(1, category.units.size())).append("\" unlockedUnits=\"")
                    .append(category.freeUnits).append("\" freeUnits=\"").append(category.freeUnits)
                    .append("\" imageUrl=\"").append(image("category-" + category.id)).append("\" imageUrlV4=\"")
                    .append(image("category-" + category.id)).append("\" imageUrlV4small=\"")
                    .append(image("category-" + category.id)).append("\">");
            int sort = 0;
            for (Unit unit : category.units) {
                xml.append("<UnitMetadata unitId=\"").append(unit.id).append("\" name=\"").append(esc(unit.name))
                        .append("\" unitType=\"").append(esc(unit.type)).append("\" isFree=\"").append(unit.free)
                        .append("\" unitSize=\"").append(unit.size).append("\" sortValue=\"").append(sort++)
                        .append("\" thumbnailImageUrl=\"").append(image("unit-" + unit.id))
                        .append("\" StripImageUrl=\"").append(image("unit-" + unit.id)).append("\"/>");
            }
            xml.append("</Category>");
        }
        return xml.append("</UnitsMetadata><Shop url=\"").append(getBaseUrl()).append("/files/shop.png\"/>").toString();
    }

    /** Where the catalogue's pictures are served: files put under images/ with {@link #putFile}. */
    private String image(String name) {
        return getBaseUrl() + "/files/images/" + name + ".png";
    }

    /** The progress reported after last_sync (and not before from_time), latest value of each item. */
    private String progress(Account account, Map<String, String> p) {
        long lastSync = p.get("last_sync") == null ? 0 : Long.parseLong(p.get("last_sync"));
        long from = p.get("from_time") == null ? Long.MIN_VALUE : Long.parseLong(p.get("from_time"));
        Map<String, String> levels = new LinkedHashMap<>();
        Map<Long, Map<Long, String>> branches = new LinkedHashMap<>();
        Map<Long, String> quizzes = new LinkedHashMap<>();
        for (int i = 0; i < account.events.size(); i++) {
            JsonObject e = account.events.get(i);
            if (account.eventTimes.get(i) <= lastSync || (e.has("timestamp") && e.get("timestamp").getAsLong() < from)) {
                continue;
            }
            String type = e.get("type").getAsString();
            if (type.equals("category_level")) {
                levels.put(e.get("category_id").getAsString(), e.get("new_level").getAsString());
            } else if (type.equals("branch")) {
                branches.computeIfAbsent(e.get("unit_id").getAsLong(), k -> new LinkedHashMap<>())
                        .put(e.get("branch_id").getAsLong(), "<Branch id=\"" + e.get("branch_id").getAsLong()
                                + "\" grade=\"" + e.get("branch_grade").getAsDouble() + "\" practiced_sentences=\""
                                + e.get("practiced_sentences").getAsInt() + "\"/>");
            } else if (type.equals("quiz")) {
                quizzes.put(e.get("unit_id").getAsLong(), "<Quiz correct=\"" + e.get("correct_answers").getAsInt()
                        + "\" total=\"" + e.get("questions_answered").getAsInt() + "\"/>");
            }
        }
        StringBuilder xml = new StringBuilder("<LastSync>").append(System.currentTimeMillis()).append("</LastSync>");
        for (Map.Entry<String, String> level : levels.entrySet()) {
            xml.append("<Category id=\"").append(esc(level.getKey())).append("\" level=\"").append(level.getValue())
                    .append("\"/>");
        }
        List<Long> units = new ArrayList<>(branches.keySet());
        for (Long unit : quizzes.keySet()) {
            if (!units.contains(unit)) {
                units.add(unit);
            }
        }
        for (Long unit : units) {
            xml.append("<Unit id=\"").append(unit).append("\">");
            if (branches.containsKey(unit)) {
                for (String branch : branches.get(unit).values()) {
                    xml.append(branch);
                }
            }
            if (quizzes.containsKey(unit)) {
                xml.append(quizzes.get(unit));
            }
            xml.append("</Unit>");
        }
        return xml.toString();
    }

    private static String code(int code) {
        return "<ResultCode>" + code + "</ResultCode>";
    }

    private static String credentials(Account account) {
        return "<Username>" + esc(account.username) + "</Username><Password>" + esc(account.password) + "</Password>";
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static Map<String, String> parseParams(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
