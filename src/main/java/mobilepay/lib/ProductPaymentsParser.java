/*
 * Scans an XML list of payments with a pull parser and turns the first matching payment element
 * into a Message already marked paid (status 2). An element matches only when its status attribute
 * is exactly "2" and its signature attribute equals the MD5 hex of code, product id, device id,
 * user key and signing key, joined in that order. Every other element is skipped. When none
 * matches by the end of the document, parse returns null.
 */
package mobilepay.lib;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import payment.lib.model.Message;
import payment.lib.model.PriceProfile;
import payment.lib.model.ServiceInfo;

/**
 * Reads the billing server's list of a product's payments for this user
 * (&lt;payments&gt;&lt;payment service_id="" code="" status="" amount="" currency="" signature=""/&gt;...)
 * and gives the first paid one whose signature (MD5 of code, product, device, user and signing key)
 * is right.
 */
public final class ProductPaymentsParser {
    private final String productId;
    private final String signingKey;
    private final String userKey;
    private final String deviceId;

    public ProductPaymentsParser(String productId, String signingKey, String userKey, String deviceId) {
        this.productId = productId;
        this.signingKey = signingKey;
        this.userKey = userKey;
        this.deviceId = deviceId;
    }

    public Message parse(InputStream stream) throws IOException, XmlPullParserException {
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(stream, null);
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event != XmlPullParser.START_TAG || !"payment".equalsIgnoreCase(xpp.getName())) continue;
            String code = xpp.getAttributeValue(null, "code");
            // Both checks run for every payment element; a missing signature attribute gives null,
            // which String.equals never matches, so that element is skipped.
            if (!"2".equals(xpp.getAttributeValue(null, "status"))
                    || !StorageUtils.md5Hex(code + productId + deviceId + userKey + signingKey).equals(xpp.getAttributeValue(null, "signature"))) {
                continue;
            }
            PriceProfile price = new PriceProfile();
            price.setAmount(xpp.getAttributeValue(null, "amount"));
            price.setCurrency(xpp.getAttributeValue(null, "currency"));
            // The message gets quantity 1 of the product and the element's amount and currency as
            // its price; the signing key is also passed to its ServiceInfo.
            Message message = new Message.Builder(new ServiceInfo(xpp.getAttributeValue(null, "service_id"), signingKey))
                .setPrice(price).setDeviceId(deviceId).setProduct(productId, 1).setPaymentCode(code).build();
            message.setStatus(2);
            return message;
        }
        return null;
    }
}
