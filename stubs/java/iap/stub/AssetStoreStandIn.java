// Stand-in for Turkcell's in-app purchase proxy (the SdkProxyServer that app/iap/ui/AssetPurchaser calls), on 127.0.0.1: assets, a captcha per client session and the purchases made; a purchase is refused for want of balance (unpaid) until a test calls setPaid(true).
package iap.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Services under {@code /SdkProxyServer/InAppPurchase/}, POST, answered as JSON
 * {@code {"errorCode":0,"remoteData":{"e":"0",...}}} ("e" other than "0" is the store's refusal, "r"
 * its reason): GetAssetInfo (appId, assetGuid: "iL" image link, "n" name, "t" type, "p" price,
 * "g" guid), GetCaptcha (a PNG; sets the session cookie), BuyAsset (assetGuid, captcha),
 * LogAssetActivation (assetGuid, captcha); a request without the client's security header gets 403.
 * GET AssetImage (appId, assetGuid) serves the asset's picture.
 * Refusals: 1 no such asset, 2 wrong captcha, 3 insufficient balance, 4 not bought.
 */
public class AssetStoreStandIn {

    public static final String PATH = "/SdkProxyServer/InAppPurchase/";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> assets = new HashMap<String, String[]>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final List<String> bought = new ArrayList<String>();
    private final List<String> activated = new ArrayList<String>();
    private String lastCaptcha;
    private boolean paid;

    private AssetStoreStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::serve);
    }

    public static AssetStoreStandIn start() throws IOException {
        AssetStoreStandIn standIn = new AssetStoreStandIn();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to give AssetPurchaser (its app.iap.base_url setting). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** An asset of the application's store. */
    public synchronized void addAsset(String appId, String assetGuid, String name, String price) {
        assets.put(appId + "/" + assetGuid, new String[] {assetGuid, name, price});
    }

    /** Whether the subscriber's balance pays; until then every purchase is refused. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The text of the captcha last drawn (what the person reads off the screen). */
    public synchronized String getLastCaptcha() {
        return lastCaptcha;
    }

    /** The guids of the assets bought so far. */
    public synchronized List<String> getBought() {
        return new ArrayList<String>(bought);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        if ("AssetImage".equals(service)) {
            String[] asset;
            synchronized (this) {
                asset = assets.get(p.get("appId") + "/" + p.get("assetGuid"));
            }
            byte[] image = asset == null ? null : png(asset[1]);
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            if (image != null) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || exchange.getRequestHeaders().getFirst("tsdk_security_param") == null) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie != null && cookie.startsWith("tsdk=") ? cookie.substring(5) : null;
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if ("GetCaptcha".equals(service)) {
                if (session == null) {
                    session = UUID.randomUUID().toString();
                    exchange.getResponseHeaders().add("Set-Cookie", "tsdk=" + session + "; Path=/");
                }
                lastCaptcha = Integer.toString(10000 + random.nextInt(90000));
                captchas.put(session, lastCaptcha);
                body = png(lastCaptcha);
                type = "image/png";
            } else if ("GetAssetInfo".equals(service)) {
                String[] asset = assets.get(p.get("appId") + "/" + p.get("assetGuid"));
                body = (asset == null ? refusal(1, "no such asset")
                        : answer("\"iL\":\"" + getBaseUrl() + "AssetImage?appId=" + p.get("appId") + "&assetGuid="
                                + asset[0] + "\",\"n\":\"" + asset[1] + "\",\"t\":\"item\",\"p\":\"" + asset[2]
                                + "\",\"g\":\"" + asset[0] + "\"")).getBytes(StandardCharsets.UTF_8);
            } else if ("BuyAsset".equals(service) || "LogAssetActivation".equals(service)) {
                String guid = p.get("assetGuid");
                String answer;
                if (session == null || !p.get("captcha").equals(captchas.get(session))) {
                    answer = refusal(2, "wrong captcha");
                } else if ("LogAssetActivation".equals(service)) {
                    answer = bought.contains(guid) ? answer("") : refusal(4, "not bought");
                    if (bought.contains(guid)) {
                        activated.add(guid);
                    }
                } else if (!paid) {
                    answer = refusal(3, "insufficient balance");
                } else {
                    bought.add(guid);
                    answer = answer("");
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }

    private static String answer(String fields) {
        return "{\"errorCode\":0,\"remoteData\":{\"e\":\"0\"" + (fields.isEmpty() ? "" : "," + fields) + "}}";
    }

    private static String refusal(int code, String reason) {
        return "{\"errorCode\":0,\"remoteData\":{\"e\":\"" + code + "\",\"r\":\"" + reason + "\"}}";
    }

    private static byte[] png(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text, 12, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
