/*
 * Reads a service description in XML and builds the ServiceInfo for the device's network. It picks
 * the first country whose mcc codes include the device MCC and, inside that country, the prices
 * whose message profiles are either for all operators or list an operator with the device MNC.
 * parse checks the root version, lets checkStatus reject an error status and hands each service
 * element to readService, which walks countries, prices, message profiles and operators in nested
 * pull loops. Matching state lives in fields shared by these methods, and a country match stops
 * reading. Failures surface as ApiException with codes such as -6, 5 and 7.
 */
package mobilepay.lib;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import payment.lib.model.PriceProfile;
import payment.lib.model.ServiceInfo;

public final class ServiceInfoParser {
    /**
     * Accepted values of the root version attribute, compared case-insensitively.
     */
    private static final String[] supportedVersions = {"7.0", "8.0"};
    /**
     * Set once any mcc of the country being read equals the device MCC. It breaks every enclosing
     * loop.
     */
    private boolean countryMatched = false;
    /**
     * True once the current message profile applies to the device, through all_operators or
     * through a matching mnc in any of its operators. Reset at each country and each message
     * profile.
     */
    private boolean operatorMatched = false;
    private OperatorInfo telephonyInfo;
    private ServiceInfo serviceInfo;
    private XmlPullParser parser;
    /**
     * Cleared along with disabledReason whenever a country does not match, so after parsing it can
     * only reflect the matched country.
     */
    private boolean countryDisabled;
    private String disabledReason;

    /**
     * serviceId is the value each service element's id must equal; telephonyInfo supplies the
     * device MCC and MNC used for matching.
     */
    public ServiceInfoParser(String serviceId, String appName, OperatorInfo telephonyInfo) {
        serviceInfo = new ServiceInfo(serviceId, appName);
        this.telephonyInfo = telephonyInfo;
    }

    /**
     * Called with the parser on a status start tag. A missing or non-numeric code ends parsing
     * with ApiException -5, since code keeps its initial value; any code other than 0 ends it with
     * that code and the status text. On success the loop stops at the first end tag, which is the
     * status element's own end tag when it has no children, and the caller's loop steps past it.
     */
    private void checkStatus() throws IOException, XmlPullParserException {
        String statusMessage = parser.getAttributeValue(null, "status");
        String codeStr = parser.getAttributeValue(null, "code");
        int code = -5;
        try {
            code = Integer.parseInt(codeStr);
        } catch (Exception e) {
        	throw new ApiException(true, code, "couldn't getServiceInfoFromBigXml XML");
        }
        if (code != 0) {
            throw new ApiException(true, code, statusMessage);
        }
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG)
                break;
        }
    }

    /**
     * Missing text attributes become null, and a missing optional attribute reads as false.
     * skipElement then leaves the parser on the element's end tag, but only if the element has no
     * children.
     */
    private void readMessageProfile(PriceProfile priceInfo) throws IOException, XmlPullParserException {
        priceInfo.setOptInShortcode(parser.getAttributeValue(null, "shortcode"));
        priceInfo.setOptInKeyword(parser.getAttributeValue(null, "keyword"));
        priceInfo.setOptInMtPattern(parser.getAttributeValue(null, "mt_pattern"));
        priceInfo.setRecurring(Boolean.parseBoolean(parser.getAttributeValue(null, "optional")));
        priceInfo.setCreditsNumberFormat(parser.getAttributeValue(null, "mo_pattern"));
        skipElement();
    }

    /**
     * Every loop here has the same shape. It starts on the current start tag (its own container,
     * whose name never matches what it looks for), reacts to child start tags, and leaves at the
     * first end tag. That end tag is the container's own only because each leaf child is consumed
     * up to its end tag by skipElement or nextText, and each nested container by its own loop,
     * before the next call to next().
     */
    private void readService() throws IOException, XmlPullParserException {
        String id = parser.getAttributeValue(null, "id");
        // The attribute is inverted, so an absent pending_text_disabled leaves pending text
        // enabled.
        serviceInfo.setPendingTextEnabled(!StorageUtils.getBooleanAttribute(parser, "pending_text_disabled", false));
        // A service whose id differs ends the whole parse with ApiException -3 instead of being
        // skipped.
        if (!serviceInfo.getId().equals(id)) {
            throw new ApiException(true, -3, "Service ID does not match the one received from server. discarding.");
        }
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                break;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("countries")) {
                    for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.END_TAG) {
                            break;
                        }

                        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("country")) {
                            // These country settings overwrite those of the previous country.
                            // disabled counts only when it is exactly "true".
                            serviceInfo.setVirtualCreditSales(Boolean.parseBoolean(parser.getAttributeValue(null, "virtual_credit_sales")));
                            serviceInfo.setVat(parser.getAttributeValue(null, "vat"));
                            serviceInfo.setTimeout(StorageUtils.getLongAttribute(parser, "timeout"));
                            countryDisabled = TextUtils.equals(parser.getAttributeValue(null, "disabled"), "true");
                            // The footer starts as null for each country, so a country without
                            // footer_text does not keep the footer of the one before.
                            operatorMatched = false;
                            serviceInfo.setFooterText(null);
                            for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                if (event == XmlPullParser.END_TAG) {
                                    break;
                                }

                                if (parser.getEventType() == XmlPullParser.START_TAG) {
                                    if (parser.getName().equalsIgnoreCase("prices")) {
                                        for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                            if (event == XmlPullParser.END_TAG) {
                                                break;
                                            }
                                            // A PriceProfile is made for every price element but
                                            // is added only when one of its message profiles
                                            // matches. Any exception while setting its attributes
                                            // becomes ApiException -5.
                                            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("price")) {
                                                PriceProfile priceInfo = new PriceProfile();
                                                try {
                                                    priceInfo.setAmount(parser.getAttributeValue(null, "amount"));
                                                    priceInfo.setCurrency(parser.getAttributeValue(null, "currency"));
                                                    priceInfo.setCode(parser.getAttributeValue(null, "code"));
                                                    priceInfo.setDisplay(parser.getAttributeValue(null, "display"));
                                                    priceInfo.setVatIncluded(Boolean.parseBoolean(parser.getAttributeValue(null, "vat_included")));
                                                } catch (Exception e) {
                                                    throw new ApiException(true, -5, "Malformed price tag in XML");
                                                }

                                                for (int priceEvent = parser.getEventType(); priceEvent != XmlPullParser.END_DOCUMENT; priceEvent = parser.next()) {
                                                    if (priceEvent == XmlPullParser.END_TAG) {
                                                        break;
                                                    }
                                                    if (parser.getEventType() == XmlPullParser.START_TAG
                                                            && parser.getName().equalsIgnoreCase("message_profile")) {

                                                        // Matching is decided per message profile:
                                                        // all_operators="true" matches at once; otherwise
                                                        // the profile stays unmatched until some operator's
                                                        // mnc equals the device MNC.
                                                        operatorMatched = false;

                                                        try {
                                                            boolean allOperators = Boolean.parseBoolean(parser.getAttributeValue(null,
                                                                    "all_operators"));
                                                            if (allOperators) {
                                                                operatorMatched = true;
                                                            }
                                                        } catch (Exception ignored) {
                                                        	
                                                        }

                                                        // Snapshot taken before any operator is read, so it
                                                        // reflects only all_operators. An operator's details
                                                        // are applied below if this is true or if that
                                                        // operator itself matched, not because an earlier
                                                        // operator did.
                                                        boolean allOperatorsMatched = operatorMatched;
                                                        // Taken from the message_profile tag itself and
                                                        // copied to the price only if the profile matches.
                                                        String chargeKeyword = parser.getAttributeValue(null, "keyword");
                                                        String chargeShortCode = parser.getAttributeValue(null, "shortcode");

                                                        for (int mpEvent = parser
                                                                .getEventType(); mpEvent != XmlPullParser.END_DOCUMENT; mpEvent = parser.next()) {
                                                            if (mpEvent == XmlPullParser.END_TAG) {
                                                                break;
                                                            }
                                                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                                                if (parser.getName().equalsIgnoreCase("operators")) {
                                                                    for (int opEvent = parser
                                                                            .getEventType(); opEvent != XmlPullParser.END_DOCUMENT; opEvent = parser.next()) {
                                                                        if (opEvent == XmlPullParser.END_TAG) {
                                                                            break;
                                                                        }
                                                                        if (parser.getEventType() == XmlPullParser.START_TAG
                                                                                && parser.getName().equalsIgnoreCase("operator")) {

                                                                            String altPaymentMethod = parser.getAttributeValue(null,
                                                                                    "alt_payment_method");
                                                                            String billingType = parser.getAttributeValue(null, "billing_type");

                                                                            // These start empty for each operator and are
                                                                            // applied only if that operator qualifies; otherwise
                                                                            // they are dropped.
                                                                            String creditsName = null, creditsAmount = null, creditsDisplay = null, creditsDescription = null,
                                                                                    confirmationText = null, htmlConfirmationText = null;
                                                                            boolean reverseButtons = false;
                                                                            // Stays true when the operator has no credits
                                                                            // element; a credits element without multiplier also
                                                                            // gives true.
                                                                            boolean isCreditsMultiplierNeeded = true;
                                                                            boolean operatorMncMatched = false;

                                                                            for (int opProfileEvent = parser
                                                                                    .getEventType(); opProfileEvent != XmlPullParser.END_DOCUMENT; opProfileEvent = parser
                                                                                    .next()) {
                                                                                if (opProfileEvent == XmlPullParser.END_TAG) {
                                                                                    break;
                                                                                }

                                                                                if (parser.getEventType() == XmlPullParser.START_TAG) {
                                                                                	if (parser.getName().equalsIgnoreCase("mnc_codes")) {
                                                                                        for (event = parser
                                                                                                .getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                                                                                                .next()) {
                                                                                            if (event == XmlPullParser.END_TAG) {
                                                                                                break;
                                                                                            }
                                                                                            if (parser.getEventType() == XmlPullParser.START_TAG
                                                                                                    && parser.getName()
                                                                                                    .equalsIgnoreCase("mnc")) {
                                                                                                try {
                                                                                                    // Example: with device MNC 2 and mnc codes 1 then 2,
                                                                                                    // code 1 leaves both flags unchanged and code 2 sets
                                                                                                    // them. Any failure here, including a missing or
                                                                                                    // non-numeric code, becomes ApiException -5.
                                                                                                    if (Integer
                                                                                                            .valueOf(parser.getAttributeValue(null, "code")) ==
                                                                                                            telephonyInfo.getMncInt()) {
                                                                                                        operatorMatched = true;
                                                                                                        operatorMncMatched = true;
                                                                                                    }
                                                                                                } catch (Exception e) {
                                                                                                        throw new ApiException(true, -5,
                                                                                                                "malformed mnc code");
                                                                                                }

                                                                                                // Leaves the parser on the mnc end tag, so the
                                                                                                // loop's next() moves on to the following code.
                                                                                                skipElement();
                                                                                            }
                                                                                        }
                                                                                    } else if (parser.getName().equalsIgnoreCase("credits")) {
                                                                                        creditsName = parser.getAttributeValue(null, "name");
                                                                                        creditsAmount = parser.getAttributeValue(null, "amount");
                                                                                        creditsDisplay = parser.getAttributeValue(null, "display");
                                                                                        creditsDescription = parser.getAttributeValue(null,
                                                                                                "description");
                                                                                        isCreditsMultiplierNeeded = StorageUtils.getBooleanAttribute(parser,
                                                                                                "multiplier", true);
                                                                                        skipElement();
                                                                                    } else if (parser.getName().equalsIgnoreCase("confirmation_text")) {
                                                                                        reverseButtons = StorageUtils.getBooleanAttribute(parser,
                                                                                                "reverse_buttons", false);
                                                                                        // nextText returns the element's text and leaves the
                                                                                        // parser on its end tag. When both confirmation
                                                                                        // forms appear, reverse_buttons comes from whichever
                                                                                        // is read last.
                                                                                        confirmationText = parser.nextText();
                                                                                    } else if (parser.getName().equalsIgnoreCase("confirmation_html")) {
                                                                                        reverseButtons = StorageUtils.getBooleanAttribute(parser,
                                                                                                "reverse_buttons", false);
                                                                                        htmlConfirmationText = parser.nextText();
                                                                                    } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                                                                                        // Opt-in data read here is written to the price
                                                                                        // whether or not this operator matches.
                                                                                        readMessageProfile(priceInfo);
                                                                                    }
                                                                                }
                                                                            }

                                                                            // When several operators in one profile qualify,
                                                                            // each overwrites the last, so the last one read
                                                                            // wins. Billing type is set to 0 whatever
                                                                            // billing_type says.
                                                                            if (allOperatorsMatched || operatorMncMatched) {
                                                                                serviceInfo.setConfirmationText(confirmationText);
                                                                                serviceInfo.setConfirmationHtml(htmlConfirmationText);
                                                                                serviceInfo.setBillingType(0);
                                                                                serviceInfo.setAltPaymentMethod(altPaymentMethod);
                                                                                priceInfo.setCreditsName(creditsName);
                                                                                priceInfo.setCreditsAmount(creditsAmount);
                                                                                priceInfo.setCreditsDisplay(creditsDisplay);
                                                                                priceInfo.setScalingEnabled(isCreditsMultiplierNeeded);
                                                                                priceInfo.setCreditsPattern(creditsDescription);
                                                                                serviceInfo.setReverseButtons(reverseButtons);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (parser.getName().equalsIgnoreCase("confirmation_profile")) {
                                                                    // Written to the price for every message profile,
                                                                    // matched or not.
                                                                    priceInfo.setBillingKeyword(parser.getAttributeValue(null, "failed_pattern"));
                                                                    priceInfo.setProductId(parser.getAttributeValue(null, "confirmation_pattern"));
                                                                    skipElement();
                                                                } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                                                                    readMessageProfile(priceInfo);
                                                                }

                                                            }
                                                        }

                                                        // Each matching message profile adds priceInfo
                                                        // carrying that profile's keyword and shortcode.
                                                        // operatorMatched was reset at the start of this
                                                        // profile, so an earlier profile's match does not
                                                        // carry over.
                                                        if (operatorMatched) {
                                                            priceInfo.setKeyword(chargeKeyword);
                                                            priceInfo.setShortcode(chargeShortCode);
                                                            serviceInfo.addPrice(priceInfo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (parser.getName().equalsIgnoreCase("mcc_codes")) {
                                        // Any mcc equal to the device MCC marks the country as
                                        // matched; with device MCC 100 and codes 100 and 101, the
                                        // first code matches. Malformed codes end parsing with
                                        // ApiException -5. mcc_codes may follow prices, so a
                                        // country's prices are gathered before it is known whether
                                        // the country matches.
                                        for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                            if (event == XmlPullParser.END_TAG) {
                                                break;
                                            }
                                            if (parser.getEventType() == XmlPullParser.START_TAG
                                                    && parser.getName().equalsIgnoreCase("mcc")) {
                                                try {
                                                    if (Integer.valueOf(parser.getAttributeValue(null, "code")) == telephonyInfo.getMccInt()) {
                                                        countryMatched = true;
                                                    }
                                                } catch (Exception e) {
                                                        throw new ApiException(true, -5, "malformed mcc code");
                                                }
                                                skipElement();
                                            }
                                        }
                                    } else if (parser.getName().equalsIgnoreCase("info_text")) {
                                        // These text blocks start from next(), so the container's
                                        // own start tag is passed over. The local and english
                                        // children are read with nextText, and the loop ends at
                                        // the container's end tag.
                                        for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                            if (event == XmlPullParser.END_TAG)
                                                break;
                                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                                if (parser.getName().equalsIgnoreCase("local")) {
                                                    serviceInfo.setInfoTextLocal(parser.nextText());
                                                } else if (parser.getName().equalsIgnoreCase("english")) {
                                                    serviceInfo.setInfoTextEnglish(parser.nextText());
                                                }
                                            }
                                        }
                                    } else if (parser.getName().equalsIgnoreCase("legal_text")) {
                                        for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                            if (event == XmlPullParser.END_TAG)
                                                break;
                                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                                if (parser.getName().equalsIgnoreCase("local")) {
                                                    serviceInfo.setLegalTextLocal(parser.nextText());
                                                } else if (parser.getName().equalsIgnoreCase("english")) {
                                                    serviceInfo.setLegalTextEnglish(parser.nextText());
                                                }
                                            }
                                        }
                                    } else if (parser.getName().equalsIgnoreCase("pending_text")) {
                                        for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                                            if (event == XmlPullParser.END_TAG)
                                                break;
                                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                                if (parser.getName().equalsIgnoreCase("local")) {
                                                    serviceInfo.setPendingTextLocal(parser.nextText());
                                                } else if (parser.getName().equalsIgnoreCase("english")) {
                                                    serviceInfo.setPendingTextEnglish(parser.nextText());
                                                }
                                            }
                                        }
                                    } else if (parser.getName().equalsIgnoreCase("footer_text")) {
                                        serviceInfo.setFooterText(parser.nextText());
                                    } else if (parser.getName().equalsIgnoreCase("support")) {
                                        serviceInfo.setEmail(parser.getAttributeValue(null, "email"));
                                        serviceInfo.setPhone(parser.getAttributeValue(null, "phone"));
                                        serviceInfo.setWebsite(parser.getAttributeValue(null, "website"));
                                        skipElement();
                                    } else if (parser.getName().equalsIgnoreCase("disabled_reason")) {
                                        // Kept together with countryDisabled and used as the
                                        // message of ApiException -9 in parse if this country is
                                        // the one that matches.
                                        disabledReason = parser.nextText();
                                    }
                                }
                            }
                            // The first matching country ends the country loop with its data still
                            // in serviceInfo, and later countries are never read. For a country
                            // that does not match, resetCountry is called and its disabled state
                            // dropped before the next country.
                            if (countryMatched) {
                                break;
                            } else {
                                serviceInfo.resetCountry();
                                countryDisabled = false;
                                disabledReason = null;
                            }

                        }
                    }
                }

                // Carries the match out of the service's child loop; parse then stops reading as
                // well.
                if (countryMatched)
                    break;
            }
        }
    }

    /**
     * Advances to the first end tag or to the end of the document. That end tag is the element's
     * own only when the element has no child elements.
     */
    private void skipElement() throws IOException, XmlPullParserException {
        int innerEvent;
        do {
            innerEvent = parser.next();
        } while (innerEvent != XmlPullParser.END_DOCUMENT && innerEvent != XmlPullParser.END_TAG);
    }

    /**
     * Returns the ServiceInfo or throws. ApiException is an IOException here, so it passes through
     * the first catch unchanged. XML syntax errors become ApiException -5, and any other exception
     * is reported and yields null.
     */
    public final ServiceInfo parse(InputStream stream) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document.
            parser.setInput(stream, null);
            // Reset so that a disabled country from an earlier call does not affect this one.
            countryDisabled = false;
            disabledReason = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Scans for a services_api_response start tag and passes over every other event
                // until one is found.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("services_api_response")) {
                    String xmlVersion = parser.getAttributeValue(null, "version");
                    boolean versionFound = false;
                    // A missing version attribute matches nothing, so it also ends with
                    // ApiException -6 naming the supported versions.
                    for (String supportedVersion : supportedVersions) {
                        if (supportedVersion.equalsIgnoreCase(xmlVersion)) {
                            versionFound = true;
                            break;
                        }
                    }
                    if (!versionFound)
                        throw new ApiException(true, -6,
                                "big XML has version=" + xmlVersion + ", supported=" + Arrays.toString(supportedVersions));
                    for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.END_TAG) {
                            break;
                        }

                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            // Children are handled in document order, so a status that follows a
                            // service is checked only if no country matched in that service.
                            if (parser.getName().equalsIgnoreCase("status")) {
                                checkStatus();
                            } else if (parser.getName().equalsIgnoreCase("service")) {
                                readService();
                                if (countryMatched) {
                                    break;
                                }
                            }
                        }
                    }

                    if (countryMatched) {
                        break;
                    }
                }
            }
            // The checks run in this order: a disabled matched country (-9, with disabled_reason
            // as message), no matching country (5), no matching price (7). finish is called only
            // when at least one price was added.
            if (countryDisabled) {
                throw new ApiException(true, -9, disabledReason, false);
            }
            if (!countryMatched) {
                throw new ApiException(true, 5, "No country with mcc=" + telephonyInfo.getMcc() + " found");
            }
            if (serviceInfo.getPriceCount() == 0) {
                throw new ApiException(true, 7, "No network with mnc=" + telephonyInfo.getMnc() + " found");
            } else {
            	serviceInfo.finish();
            }
        	return serviceInfo;
        } catch (IOException e) {
        	if (!countryDisabled) {
        		DebugMode debugMode = Config.debugMode;
        	}
            throw e;
        } catch (XmlPullParserException e) {
        	DebugMode debugMode = Config.debugMode;
        	throw new ApiException(true, -5, "xppe: " + e.getMessage());
        } catch (Exception e) {
        	ErrorReporter.report(e);
        }
        return null;
    }

}
