// Stand-in for the carrier billing server of the payment library (mp, mobilepay.lib): service prices, payment status, product payments and statistics on 127.0.0.1.
package carrier.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start with {@link #start()} and point the library's server setting at {@link #getBaseUrl()}.
 * Services are added with {@link #addService}; a payment stays UNPAID until the SMS that pays it
 * reaches the carrier, which a test does with {@link #deliverSms} (it bills the payment named in
 * the text "KEYWORD CODE" sent to the price's short code). Requests must carry the signatures the
 * library makes with the service's secret (MD5 of the joined values).
 */
public class CarrierBillingStandIn {

    static class Service {
        String id, secret, mcc, mnc, amount, currency, shortcode, keyword;
        long timeout;
    }

    static class Payment {
        String serviceId, userId, product, status = "UNPAID";
    }

    private final HttpServer server;
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private int statisticsUploads;

    private CarrierBillingStandIn(HttpServer server) {
        this.server = server;
    }

    public static CarrierBillingStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CarrierBillingStandIn standIn = new CarrierBillingStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A service sold on one operator (MCC, MNC) at one price, paid by an SMS with the keyword to
     * the short code; the library waits timeoutSeconds for a payment before it counts as pending.
     */
    public synchronized void addService(String id, String secret, String mcc, String mnc, String amount, String currency,
                                        String shortcode, String keyword, long timeoutSeconds) {
        Service s = new Service();
        s.id = id;
        s.secret = secret;
        s.mcc = mcc;
        s.mnc = mnc;
        s.amount = amount;
        s.currency = currency;
        s.shortcode = shortcode;
        s.keyword = keyword;
        s.timeout = timeoutSeconds;
        services.put(id, s);
    }

    /** The carrier received an SMS: a service's keyword and a payment code to its short code bill that payment. */
    public synchronized boolean deliverSms(String to, String text) {
        String[] words = text.trim().split("\\s+");
        for (Service s : services.values()) {
            if (s.shortcode.equals(to) && words.length > 1 && words[0].equalsIgnoreCase(s.keyword)) {
                Payment p = payment(words[1]);
                p.serviceId = s.id;
                p.status = "PAID";
                return true;
            }
        }
        return false;
    }

    /** The status the server gives the payment of that code. */
    public synchronized String getStatus(String code) {
        Payment p = payments.get(code);
        return p == null ? "UNPAID" : p.status;
    }

    public synchronized int getStatisticsUploads() {
        return statisticsUploads;
    }

    private Payment payment(String code) {
        Payment p = payments.get(code);
        if (p == null) {
            p = new Payment();
            payments.put(code, p);
        }
        return p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String answer;
        synchronized (this) {
            if (path.length == 4 && path[0].equals("api") && path[1].equals("in-app") && path[2].equals("service")) {
                answer = serviceXml(path[3], q);
            } else if (path.length == 3 && path[0].equals("api") && path[1].equals("in-app") && path[2].equals("status")) {
                answer = status(q);
            } else if (path.length == 7 && path[1].equals("in-app-payments") && path[2].equals("list-by-product")) {
                answer = productPayments(path[3], path[4], path[5], path[6]);
            } else if (path.length == 4 && path[2].equals("in-app") && path[3].equals("android.json") && body.length > 0) {
                statisticsUploads++;
                answer = "{}";
            } else {
                answer = null;
            }
        }
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : answer.startsWith("!") ? 403 : 200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private String serviceXml(String id, Map<String, String> q) {
        Service s = services.get(id);
        if (s == null) return response(1, "Unknown service " + id, "");
        if (!md5Hex(id + q.get("mcc") + q.get("mnc") + s.secret).equals(q.get("sig"))) return response(2, "Wrong signature", "");
        if (!s.mcc.equals(q.get("mcc"))) return response(5, "No country with mcc=" + q.get("mcc"), "");
        if (!s.mnc.equals(q.get("mnc"))) return response(7, "No network with mnc=" + q.get("mnc"), "");
        return response(0, "OK",
            "<service id=\"" + s.id + "\">"
            + "<country virtual_credit_sales=\"false\" vat=\"\" timeout=\"" + s.timeout + "\"/>"
            + "<prices><price amount=\"" + s.amount + "\" currency=\"" + s.currency + "\" code=\"" + s.id + "-1\""
            + " display=\"" + s.amount + " " + s.currency + "\" vat_included=\"true\">"
            + "<message_profile shortcode=\"" + s.shortcode + "\" keyword=\"" + s.keyword + "\"/>"
            + "</price></prices>"
            + "<operator billing_type=\"mo\"/>"
            + "<info_text><english>Paid by SMS to " + s.shortcode + ".</english></info_text>"
            + "</service>");
    }

    private static String response(int code, String message, String service) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><mobile_inapp_response version=\"9.0\">"
            + "<status code=\"" + code + "\" message=\"" + message + "\"/>" + service + "</mobile_inapp_response>";
    }

    private String status(Map<String, String> q) {
        Service s = services.get(q.get("service_id"));
        String code = q.get("payment_code");
        if (s == null || !md5Hex(s.id + code + q.get("user_id") + s.secret).equals(q.get("sig"))) return "!signature";
        Payment p = payment(code);
        p.serviceId = s.id;
        p.userId = q.get("user_id");
        if (q.get("product_name") != null) p.product = q.get("product_name");
        return "<payment code=\"" + code + "\" status=\"" + p.status + "\"/>";
    }

    private String productPayments(String product, String device, String user, String sig) {
        StringBuilder sb = new StringBuilder("<payments>");
        for (Service s : services.values()) {
            if (!md5Hex(product + device + user + s.secret).equals(sig)) continue;
            for (Map.Entry<String, Payment> e : payments.entrySet()) {
                Payment p = e.getValue();
                if (s.id.equals(p.serviceId) && product.equals(p.product) && user.equals(p.userId) && p.status.equals("PAID")) {
                    sb.append("<payment service_id=\"").append(s.id).append("\" code=\"").append(e.getKey())
                        .append("\" status=\"2\" amount=\"").append(s.amount).append("\" currency=\"").append(s.currency)
                        .append("\" signature=\"").append(md5Hex(e.getKey() + product + device + user + s.secret)).append("\"/>");
                }
            }
        }
        return sb.append("</payments>").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static String md5Hex(String s) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hex.length() < 32) hex = "0" + hex;
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
