/*
 * Turns an XML service response into a ServiceInfo for the id and password given when the parser
 * is built, using an XmlPullParser. parse walks the document and checks the root element's version
 * against a fixed list. It fails on a nonzero status code and passes the service element to
 * readService, which fills info from child elements such as prices, operator, texts and billing.
 * Each level loops on next() until an END_TAG and closes leaf elements with skipToEnd, or with
 * skipUnexpected (which logs first) for unknown ones. Exceptions other than ApiException and
 * IOException are wrapped in an ApiException, and all of them leave parse undeclared.
 */
package mobilepay.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import mp.Statistics;
import payment.lib.model.Action;
import payment.lib.model.PriceProfile;
import payment.lib.model.ServiceInfo;
import payment.lib.model.Widget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ServiceInfo parser helper.
 */
public final class ServiceXmlParser {
  /** XML node with root element. */
  private static final String NODE_ROOT = "mobile_inapp_response";
  /** XML content versions supported by client. */
  private static final String SUPPORTED_VERSIONS[] =
      { "6.0", "7.0", "8.0", "9.0" };

  /** ServiceInfo object used by parser. */
  private ServiceInfo info;

  /**
   * Passed to StorageUtils.parseAction for each action element.
   */
  private Context context;

  /** Create parser and it's info object. */
  public ServiceXmlParser(Context context, String id, String password) {
    // This id is the value that the response's service id attribute must equal.
    info = new ServiceInfo(id, password);
    this.context = context;
  }

  /** Read the content of the service element. */
  private void readService(final XmlPullParser parser) throws IOException,
      XmlPullParserException {
    String id = parser.getAttributeValue(null, "id");
    // The attribute disables pending text, so its value is inverted before it is stored.
    info.setPendingTextEnabled(!StorageUtils.getBooleanAttribute(parser, "pending_text_disabled", false));
    // Fails with code -3 when the ids differ, and also when the id attribute is absent, because
    // equals(null) is false. The pending text flag has already been stored by then.
    if(!info.getId().equals(id))
      throw new ApiException(true, -3,
            "Service ID does not match the one received from server. discarding.");
    info.setSandbox(StorageUtils.getBooleanAttribute(parser, "isSandbox", false));
    Statistics.addParam("sandbox", info.isSandbox());
    info.setSubscription(StorageUtils.getBooleanAttribute(parser, "isSubscription", false));
    int innerEventType;
    // Runs until the END_TAG that closes service or the end of the document, handling each child
    // element as its START_TAG arrives.
    while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
        && innerEventType != XmlPullParser.END_TAG) {
      // <country>
      if (parser.getEventType() == XmlPullParser.START_TAG) {
        if (parser.getName().equalsIgnoreCase("country")) {
          // Boolean.parseBoolean(null) is false, so an absent virtual_credit_sales attribute reads
          // as false.
          info.setVirtualCreditSales(Boolean.parseBoolean(
              parser.getAttributeValue(null, "virtual_credit_sales")));
          info.setVirtualCreditName(parser.getAttributeValue(null, "virtual_credit_name"));
          info.setVat(parser.getAttributeValue(null, "vat"));
          info.setTimeout(StorageUtils.getLongAttribute(parser, "timeout"));
        }
        else if (parser.getName().equalsIgnoreCase("prices")) {
          // Walks the price elements. Their loop consumes the END_TAG of prices, and the continue
          // below skips the shared skipToEnd, which would otherwise move into the next sibling.
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            // <price>
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              if (parser.getName().equalsIgnoreCase("price")) {
                // The unit is stored on info, not on the price, so with several price elements the
                // last one's unit is kept.
                info.setUnit(parser.getAttributeValue(null, "unit"));
                PriceProfile price = new PriceProfile();
                price.setAmount(parser.getAttributeValue(null, "amount"));
                price.setCurrency(parser.getAttributeValue(null, "currency"));
                price.setCode(parser.getAttributeValue(null, "code"));
                price.setVatIncluded(Boolean.parseBoolean(
                    parser.getAttributeValue(null, "vat_included")));
                price.setDisplay(parser.getAttributeValue(null, "display"));
                // Handles the children of price. Leaf children such as credits, opt_in_profile and
                // product are closed by the skipToEnd after the branch chain.
                while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
                    && innerEventType != XmlPullParser.END_TAG) {
                  if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // <message_profile>
                    if (parser.getName().equalsIgnoreCase("message_profile")) {
                      price.setShortcode(parser.getAttributeValue(null, "shortcode"));
                      price.setKeyword(parser.getAttributeValue(null, "keyword"));
                      while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
                          && innerEventType != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                          // <confirmation_profile>
                          if (parser.getName().equalsIgnoreCase("confirmation_profile")) {
                            // The failed_pattern attribute goes to setBillingKeyword and
                            // confirmation_pattern goes to setProductId.
                            price.setBillingKeyword(
                                parser.getAttributeValue(null, "failed_pattern"));
                            price.setProductId(parser.getAttributeValue(null, "confirmation_pattern"));
                            // Treats confirmation_profile as a leaf, so this stops on its END_TAG
                            // and the inner loop's next() steps past it.
                            skipToEnd(parser);
                          }
                          else {
                            skipUnexpected(parser, "readMessageProfile");
                          }
                        }
                      }
                      // The inner loop has already consumed message_profile's END_TAG, so the
                      // shared skipToEnd must not run.
                      continue;
                    }
                    // <credits>
                    else if (parser.getName().equalsIgnoreCase("credits")) {
                      price.setCreditsAmount(parser.getAttributeValue(null, "amount"));
                      price.setCreditsName(parser.getAttributeValue(null, "name"));
                      price.setCreditsDisplay(parser.getAttributeValue(null, "display"));
                      price.setCreditsPattern(parser.getAttributeValue(null, "description"));
                      // The multiplier flag defaults to true when the attribute is absent, unlike
                      // the other flags in this parser.
                      price.setScalingEnabled(StorageUtils.getBooleanAttribute(parser, "multiplier", true));
                    }
                    // <opt_in_profile>
                    else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                      price.setOptInShortcode(parser.getAttributeValue(null, "shortcode"));
                      price.setOptInKeyword(parser.getAttributeValue(null, "keyword"));
                      price.setOptInMtPattern(parser.getAttributeValue(null, "mt_pattern"));
                      // The mo_pattern attribute is stored through setCreditsNumberFormat, and
                      // optional through setRecurring.
                      price.setCreditsNumberFormat(parser.getAttributeValue(null, "mo_pattern"));
                      price.setRecurring(Boolean.parseBoolean(
                          parser.getAttributeValue(null, "optional")));
                    }
                    // <product>
                    else if (parser.getName().equalsIgnoreCase("product")) {
                      price.setProductName(parser.getAttributeValue(null, "name"));
                    }
                    else {
                      skipUnexpected(parser, "readPrice");
                      // skipUnexpected has already moved past this element, so the skipToEnd below
                      // is skipped.
                      continue;
                    }
                    // Closes the leaf just handled, so the next iteration sees a sibling or the
                    // END_TAG of price.
                    skipToEnd(parser);
                  }
                }
                // A price is added even when none of its children were present.
                info.addPrice(price);
              }
              else {
                skipUnexpected(parser, "readPrices");
              }
            }
          }
          continue;
        }
        // <operator>
        else if (parser.getName().equalsIgnoreCase("operator")) {
          // The billing type maps dcb to 1, web to 3 and any other value, including an absent one,
          // to 0. The statistics label is MO only for mo, so for example billing_type="sms" gives
          // type 0 and label MT.
          String opered_value = parser.getAttributeValue(null, "billing_type");
          if("dcb".equalsIgnoreCase(opered_value)) {
            info.setBillingType(1);
            Statistics.addParam("billing type", "dcb");
          }
          else if("web".equalsIgnoreCase(opered_value)) {
            info.setBillingType(3);
            Statistics.addParam("billing type", "web");
          }
          else {
            info.setBillingType(0);
            Statistics.addParam("billing type", "mo".equalsIgnoreCase(opered_value) ? "MO" : "MT");
          }
          // This loop advances at the bottom of its body instead of in its condition. After
          // nextText leaves the parser on a child's END_TAG, that next() call steps past it.
          innerEventType = parser.next();
          boolean buttonsreversed = false;
          while (innerEventType != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              // <confirmation_html>
              if (parser.getName().equalsIgnoreCase("confirmation_html")) {
                // When both confirmation elements appear, the later one's reverse_buttons value is
                // kept. With neither, the buttons are not reversed.
                buttonsreversed = StorageUtils.getBooleanAttribute(parser, "reverse_buttons", false);
                info.setConfirmationHtml(parser.nextText());
              }
              // <confirmation_text>
              else if (parser.getName().equalsIgnoreCase("confirmation_text")) {
                buttonsreversed = StorageUtils.getBooleanAttribute(parser, "reverse_buttons", false);
                info.setConfirmationText(parser.nextText());
              }
              else {
                skipUnexpected(parser, "readOperator");
              }
            }
            innerEventType = parser.next();
          }
          info.setReverseButtons(buttonsreversed);
          // The loop has stopped on operator's own END_TAG, so the shared skipToEnd is skipped.
          continue;
        }
        // <support>
        else if (parser.getName().equalsIgnoreCase("support")) {
          // support is read from attributes only and closed by the shared skipToEnd below.
          info.setWebsite(parser.getAttributeValue(null, "website"));
          info.setPhone(parser.getAttributeValue(null, "phone"));
          info.setEmail(parser.getAttributeValue(null, "email"));
        }
        // <info_text>
        else if (parser.getName().equalsIgnoreCase("info_text")) {
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            // <local>
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              if (parser.getName().equalsIgnoreCase("local")) {
                // nextText returns the element's text and leaves the parser on its END_TAG, which
                // the loop's next() then passes.
                info.setInfoTextLocal(parser.nextText());
              }
              // <english>
              else if (parser.getName().equalsIgnoreCase("english")) {
                info.setInfoTextEnglish(parser.nextText());
              }
              else {
                skipUnexpected(parser, "readInfoText");
              }
            }
          }
          continue;
        }
        // <legal_text>
        else if (parser.getName().equalsIgnoreCase("legal_text")) {
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            // <local>
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              if (parser.getName().equalsIgnoreCase("local")) {
                info.setLegalTextLocal(parser.nextText());
              } else if (parser.getName().equalsIgnoreCase("english")) {
                info.setLegalTextEnglish(parser.nextText());
              } else {
                skipUnexpected(parser, "readLegalText");
              }
            }
          }
          continue;
        }
        // <pending_text>
        else if (parser.getName().equalsIgnoreCase("pending_text")) {
          // Children other than local and english are passed over without skipUnexpected, so their
          // events run through this loop.
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              // <local>
              if (parser.getName().equalsIgnoreCase("local")) {
                info.setPendingTextLocal(parser.nextText());
              }
              // <english>
              else if (parser.getName().equalsIgnoreCase("english")) {
                info.setPendingTextEnglish(parser.nextText());
              }
            }
          }
          continue;
        }
        // <footer_text>
        else if (parser.getName().equalsIgnoreCase("footer_text")) {
          // nextText has already stopped on footer_text's END_TAG, so continue avoids a second
          // skip.
          info.setFooterText(parser.nextText());
          continue;
        }
        // <footer_link>
        else if (parser.getName().equalsIgnoreCase("footer_link")) {
          info.setFooterTitle(parser.getAttributeValue(null, "title"));
          info.setFooterUrl(parser.getAttributeValue(null, "url"));
        }
        // <direct_carrier_billing>
        else if (parser.getName().equalsIgnoreCase("direct_carrier_billing")) {
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            // <action>
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              if (parser.getName().equalsIgnoreCase("action")) {
                // Passes 1 to parseAction and adds only results that are not null.
                Action action = StorageUtils.parseAction(context, info, parser, 1);
                if (action != null) {
                  info.addCarrierAction(action);
                }
              } else {
                skipUnexpected(parser, "readDirectCarrierBilling");
              }
            }
          }
          continue;
        }
        // <cc_billing>
        else if (parser.getName().equalsIgnoreCase("cc_billing")) {
          while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
              && innerEventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
              // <encryption>
              if (parser.getName().equalsIgnoreCase("encryption")) {
                String enabled = parser.getAttributeValue(null, "enabled");
                // An absent enabled attribute leaves encryption turned off.
                info.setEncryptionEnabled(enabled != null && Boolean.parseBoolean(enabled));
                while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
                    && innerEventType != XmlPullParser.END_TAG) {
                  if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("key")) {
                      info.setEncryptionKey(parser.nextText());
                    }
                    else {
                      skipUnexpected(parser, "readCreditCardBillingEncryption");
                    }
                  }
                }
              }
              // <action>
              else if (parser.getName().equalsIgnoreCase("action")) {
                // The action parsed with 3 is added without the null check that carrier actions
                // get.
                Action action = StorageUtils.parseAction(context, info, parser, 3);
                info.addCreditCardAction(action);
              }
              else {
                skipUnexpected(parser, "readCreditCardBilling");
              }
            }
          }
          continue;
        }
        else {
          skipUnexpected(parser, "readService");
          continue;
        }
        // Shared close for leaf elements such as country, support and footer_link.
        skipToEnd(parser);
      }
    }
  }

  /**
   * Logs the tag name and parser position, then moves on exactly as skipToEnd does.
   */
  private static void skipUnexpected(final XmlPullParser parser, String method)
        throws IOException, XmlPullParserException {
    ErrorReporter.log("Unexpected tag " + parser.getName() + " at " + method);
    ErrorReporter.log(parser.getPositionDescription());
    skipToEnd(parser);
  }

  /**
   * Stops at the first END_TAG it meets without counting depth, so it reaches the current
   * element's own end only when that element has no child elements.
   */
  private static void skipToEnd(final XmlPullParser parser)
      throws IOException, XmlPullParserException {
    int event = parser.next();
    while(event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
      event = parser.next();
  }

  /**
   * Parse XML tree and create info object.
   *
   * @param inputStream response will be read from here
   * @return parsed service info
   * @throws IOException on data read error
   * @throws ApiException on error status, unsupported version or malformed content
   */
  public final ServiceInfo parse(InputStream inputStream) {
    try {
      // Each call builds a new factory and parser. A null encoding lets the parser detect the
      // encoding from the stream.
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(inputStream, null);
      int eventType = parser.getEventType();
      int innerEventType;
      // Top-level loop that advances at its bottom until END_DOCUMENT. Nested loops return to it
      // positioned on their closing END_TAG.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
          if (parser.getName().equalsIgnoreCase(ServiceXmlParser.NODE_ROOT)) {
            String version = parser.getAttributeValue(null, "version");
            boolean supported = false;
            // The version must equal one of the listed strings, ignoring case. For example, "9.0"
            // passes, while "9" or an absent attribute fails with code -6 and lists the supported
            // versions.
            for(int i = 0; i < SUPPORTED_VERSIONS.length; ++ i)
              if(SUPPORTED_VERSIONS[i].equalsIgnoreCase(version)) {
                supported = true;
                break;
              }
            if(!supported)
              throw new ApiException(true, -6,
                "small XML has version=" + version + ", supported=" +
                TextUtils.join(",", SUPPORTED_VERSIONS));
            // Walks the root element's children until its END_TAG.
            while ((innerEventType = parser.next()) != XmlPullParser.END_DOCUMENT
                && innerEventType != XmlPullParser.END_TAG) {
              // <status>
              if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("status")) {
                  // A missing or non-numeric code makes parseInt throw NumberFormatException,
                  // which the generic catch wraps as ApiException -5.
                  Integer code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                  // Any nonzero status stops parsing with that code and the response's message.
                  if (code != 0) {
                    String message = parser.getAttributeValue(null, "message");
                    throw new ApiException(true, code, message);
                  }
                }
                // <service>
                else if (parser.getName().equalsIgnoreCase("service")) {
                  // readService returns on service's END_TAG, so continue avoids an extra skip.
                  readService(parser);
                  continue;
                }
                else if(parser.getName().equalsIgnoreCase("widget")) {
                  // Widget.enabled is a static field, so this setting outlives the returned info.
                  // It defaults to true when the attribute is absent.
                  Widget.enabled = StorageUtils.getBooleanAttribute(parser, "enabled", true);
                }
                else {
                  skipUnexpected(parser, "readMobileInappResponse");
                  continue;
                }
                skipToEnd(parser);
              }
            }
          }
          else {
            skipUnexpected(parser, "readDocument");
          }
        }
        eventType = parser.next();
      }
      // finish runs once, after the whole document has been read.
      info.finish();
      return info;
    } catch (ApiException e) {
      // ApiException passes through unchanged.
      throw rethrowUnchecked(e);
    } catch (Exception e) {
      // IOException is rethrown as it is. Anything else, such as XmlPullParserException or
      // NumberFormatException, becomes an ApiException with code -5 that carries the original
      // message.
      if(e instanceof IOException)
        throw rethrowUnchecked(e);

      throw rethrowUnchecked(new ApiException(false, -5, "reason: " + e.getMessage()));
    }
  }

  /** Throws the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown while the
    // compiler treats it as undeclared. The RuntimeException return type only lets callers write
    // throw.
    throw (T) thrown;
  }
}
