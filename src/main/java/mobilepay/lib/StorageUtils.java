/*
 * Combines static helpers for an Android payment library with an instance-based BER stream reader.
 * The static side reads typed XML attributes with fallbacks and builds Action objects, either from
 * a Bundle type string or from nested XML. In the XML path, parseAction, parseParams, parseActions
 * and skipElement each advance the shared XmlPullParser past the element they handle, so the
 * caller resumes at the next sibling. The static side also sends SMS, hashes data, and queues
 * gzip-compressed JSON statistics in a cache file that sendStatistics posts and deletes after an
 * HTTP 200 reply. The instance side wraps an InputStream and a length limit: readObject decodes
 * one tag and length, then hands the content to an object or parser, often through a new
 * StorageUtils over a bounded or indefinite-length sub-stream of the same input.
 */
package mobilepay.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import mp.Statistics;
import mp.StatusUpdateService;

import payment.lib.model.Action;
import payment.lib.model.CardAction;
import payment.lib.model.ServiceInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StorageUtils
{
    /**
     * Upper bound passed to BerUtil.readLength and to each IndefiniteLengthStream created here;
     * nested readers built over a DefiniteLengthStream get their own limit through the
     * one-argument constructor.
     */
    private final int limit;
    /**
     * Source of BER bytes; readObject and readTagged act differently when it is an
     * IndefiniteLengthStream or a DefiniteLengthStream.
     */
    private final InputStream stream;

    public StorageUtils(
        InputStream stream)
    {
        // The limit comes from the stream itself via BerUtil.findLimit; readObject uses this
        // constructor for definite-length children, so each child's limit is computed from its
        // DefiniteLengthStream.
        this(stream, BerUtil.findLimit(stream));
    }

    public StorageUtils(
        InputStream stream,
        int        limit)
    {
        this.stream = stream;
        this.limit = limit;
    }
    
    /**
     * Parses the attribute as an int and falls back to defaultValue when it is absent, empty or
     * not a valid int, e.g. "12" gives 12 but "12px" gives defaultValue.
     */
    public static int getIntAttribute(XmlPullParser xpp, String attr, int defaultValue)
    {
        String valStr = xpp.getAttributeValue(null, attr);
        int attrValue;
        try
        {
            attrValue = !TextUtils.isEmpty(valStr) ? Integer.parseInt(valStr) : defaultValue;
        }
        catch (NumberFormatException e)
        {
            attrValue = defaultValue;
        }
        return attrValue;
    }
    
    /**
     * Order-dependent hash seeded with length + 1, folded from the last byte to the first by
     * multiplying by 257 and XOR-ing the signed byte, with int overflow wrapping. Null gives 0 and
     * an empty array gives 1; for {1, 2}: 3*257 = 771, ^2 = 769, then 769*257 = 197633, ^1 =
     * 197632.
     */
    public static int hashBytes(byte[] bytes)
    {
        int hash = 0;
        if (bytes != null)
        {
            hash = bytes.length + 1;
            for (int i = bytes.length - 1; i >= 0; i--)
            {
                hash *= 257;
                hash ^= bytes[i];
            }
        }
        return hash;
    }

    /**
     * An absent or empty attribute yields defaultValue; any other text goes through
     * Boolean.parseBoolean, so only a case-insensitive "true" gives true and a value like "yes"
     * gives false.
     */
    public static boolean getBooleanAttribute(XmlPullParser xpp, String attr, boolean defaultValue)
    {
        String valStr = xpp.getAttributeValue(null, attr);
        return !TextUtils.isEmpty(valStr) ? Boolean.parseBoolean(valStr) : defaultValue;
    }
    
    /**
     * Unlike getIntAttribute there is no caller-supplied default: a missing, empty or non-numeric
     * attribute always yields 60.
     */
    public static long getLongAttribute(XmlPullParser xpp, String attr)
    {
        String valStr = xpp.getAttributeValue(null, attr);
        long attrValue;
        try
        {
            attrValue = !TextUtils.isEmpty(valStr) ? Long.parseLong(valStr) : 60L;
        }
        catch (NumberFormatException e)
        {
            attrValue = 60L;
        }
        return attrValue;
    }
    
    /**
     * Null-tolerant content comparison: the same reference (including both null) is equal and
     * exactly one null is not; otherwise the lengths and then each byte must match.
     */
    public static boolean bytesEqual(byte[] b1, byte[] b2)
    {
        if (b1 == b2)
        {
            return true;
        }
        if (b1 == null || b2 == null)
        {
            return false;
        }
        if (b1.length != b2.length)
        {
            return false;
        }
        for (int i = 0; i != b1.length; i++)
        {
            if (b1[i] != b2[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * On API level 15 with one specific device model, a statistics event is recorded and the
     * reflective multipart path is tried first. If that returns false, or on any other device, the
     * message goes out as a single sendTextMessage with no delivery intent.
     */
    public static void sendSms(String number, String message, PendingIntent sentIntent)
    {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && "GT-I9100".equals(Build.MODEL))
        {
            Statistics.trackEvent("Galaxy S2 workaround");
            if (sendMultipartSms(number, message, sentIntent)) return;
        }
        SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, null);
    }

    /**
     * Looks up a nine-argument sendMultipartTextMessage on the runtime SmsManager class by
     * reflection. Any failure, such as a missing method or an access or invocation error, is
     * caught and reported as false so the caller can fall back.
     */
    private static boolean sendMultipartSms(String number, String message, PendingIntent sentIntent)
    {
        try
        {
            SmsManager smsMan = SmsManager.getDefault();
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            // One sent intent at most is supplied even when divideMessage yields several parts;
            // the list stays empty when sentIntent is null.
            if (sentIntent != null)
            {
                sentIntents.add(sentIntent);
            }
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            Method sendMultipartTextMessageMethod = smsMan.getClass().getMethod(
                    "sendMultipartTextMessage",
                    new Class<?>[]{String.class, String.class, ArrayList.class,
                            ArrayList.class, ArrayList.class, boolean.class,
                            int.class, int.class, int.class});
            // The message is split by divideMessage first; the trailing boolean and three ints are
            // passed as fixed values.
            sendMultipartTextMessageMethod.invoke(smsMan,
                    number,
                    null,
                    smsMan.divideMessage(message),
                    sentIntents,
                    deliveryIntents,
                    false, 0, 0, 0);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Queue file for unsent statistics in the app cache directory, which Android may clear;
     * readSessionData input and sendStatistics output both go through this method.
     */
    public static File getSessionFile(Context context)
    {
        File cache = context.getCacheDir();
        return new File(cache, "session-data.file");
    }
    
    /**
     * Maps the bundle's type string, compared case-insensitively, to an Action subclass built from
     * the whole bundle; some types also receive context and serviceInfo. A null or unmatched type
     * throws IllegalArgumentException.
     */
    public static Action createAction(Context context, ServiceInfo serviceInfo,
            Bundle data)
    {
        String type = data.getString("com.fortumo.android.bundle.TYPE");
        if ("http_request".equalsIgnoreCase(type))
        {
            return new CardAction(context, data);
        }
        else if ("payment".equalsIgnoreCase(type))
        {
            return new PaymentAction(data);
        }
        else if ("trigger".equalsIgnoreCase(type))
        {
            return new PurchaseOption(context, serviceInfo, data);
        }
        else if ("mo".equalsIgnoreCase(type))
        {
            return new MoAction(data);
        }
        else if ("ui_prompt".equalsIgnoreCase(type))
        {
            return new UiPromptAction(data);
        }
        else if ("ui_dialog".equalsIgnoreCase(type))
        {
            return new UiDialogAction(data);
        }
        else if ("ui_predefined".equalsIgnoreCase(type))
        {
            return new UiPredefinedAction(context, serviceInfo, data);
        }
        throw new IllegalArgumentException("xpp contains an unknown action");
    }

    /**
     * Builds one Action from the current START_TAG, whose type attribute selects the subclass and
     * the attributes read, then consumes its child elements. On return the parser sits on this
     * element's END_TAG or at END_DOCUMENT; an unknown type throws before any child is read.
     */
    public static Action parseAction(Context context, ServiceInfo serviceInfo, XmlPullParser xpp, int defaultCardType)
    {
        String name, url, method;
        int cardType;
        String type = xpp.getAttributeValue(null, "type");
        Action a = null;
        List<Action.ActionField> paramx = null;
        List<Action> actions = null;

        if ("http_request".equalsIgnoreCase(type))
        {
            name = xpp.getAttributeValue(null, "name");
            url = xpp.getAttributeValue(null, "url");
            method = xpp.getAttributeValue(null, "method");
            String responseAttr = xpp.getAttributeValue(null, "response");
            // The response attribute picks the card type, e.g. CCB_XML gives 3 and UNKNOWN gives
            // 0; an absent or other value uses defaultCardType, which nested actions receive as 3
            // from parseActions.
            if ("DCB_XML".equalsIgnoreCase(responseAttr))
            {
                cardType = 1;
            }
            else if ("CCB_XML".equalsIgnoreCase(responseAttr))
            {
                cardType = 3;
            }
            else if ("UNKNOWN".equalsIgnoreCase(responseAttr))
            {
                cardType = 0;
            }
            else
            {
                cardType = defaultCardType;
            }
            a = new CardAction(context, url, method, name, cardType);
        }
        else if ("payment".equalsIgnoreCase(type))
        {
            name = xpp.getAttributeValue(null, "name");
            String status = xpp.getAttributeValue(null, "status");
            a = new PaymentAction(name, status);
        }
        else if ("mo".equalsIgnoreCase(type))
        {
            String paramName = xpp.getAttributeValue(null, "name");
            String shortcode_param = xpp.getAttributeValue(null, "shortcode");
            String content = xpp.getAttributeValue(null, "content");
            a = new MoAction(paramName, shortcode_param, content);
        }
        else if ("ui_prompt".equalsIgnoreCase(type))
        {
            // param holds the name attribute and name_param the param attribute; they are passed
            // to UiPromptAction in that order.
            String param = xpp.getAttributeValue(null, "name");
            String name_param = xpp.getAttributeValue(null, "param");
            String pattern = xpp.getAttributeValue(null, "pattern");
            String label = xpp.getAttributeValue(null, "label");
            String errLabel = xpp.getAttributeValue(null, "error_label");
            String displayErr = xpp.getAttributeValue(null, "display_error");
            String rememberStr = xpp.getAttributeValue(null, "remember");
            boolean remember;
            // remember defaults to true when the attribute is absent or empty, and is otherwise
            // true only for a case-insensitive "true".
            if (!TextUtils.isEmpty(rememberStr))
            {
                remember = Boolean.parseBoolean(rememberStr);
            }
            else
            {
                remember = true;
            }
            String inputType = xpp.getAttributeValue(null, "input_type");
            // Input type 1 is kept both when the attribute is missing and when it is not an int.
            int inputTypeNumber = 1;
            if (!TextUtils.isEmpty(inputType))
            {
                try
                {
                    inputTypeNumber = Integer.parseInt(inputType);
                }
                catch (NumberFormatException e)
                {
                    // ignore
                }
            }
            a = new UiPromptAction(param, name_param, pattern, label, errLabel, displayErr,
                                   remember, inputTypeNumber);
        }
        else if ("ui_dialog".equalsIgnoreCase(type))
        {
            // A successfully built UiDialogAction is returned at once, without running the child
            // loop below. If construction throws, the error is reported, a stays null, and the
            // loop still runs before null is returned.
            try
            {
                return new UiDialogAction(xpp);
            }
            catch (Exception e)
            {
                ErrorReporter.report(e);
            }
        }
        else if ("ui_predefined".equalsIgnoreCase(type))
        {
            name = xpp.getAttributeValue(null, "name");
            // This list is handed to the constructor, and it is the same list that parseActions
            // later fills from an actions child, because actions is already non-null by then.
            actions = new ArrayList<Action>();
            a = new UiPredefinedAction(name, actions);
        }
        else
        {
            throw new IllegalArgumentException("xpp contains an unknown action " + type);
        }

        // Each child handler reads through its own END_TAG, so the next END_TAG seen at this level
        // is this element's own; text and other events are skipped.
        try
        {
            // Any exception in this loop is swallowed by the empty catch below, ending child
            // parsing but keeping what was already built. This includes an
            // IllegalArgumentException from an unknown nested action type.
            while (true)
            {
                int eventType = xpp.next();
                if (eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)
                {
                    break;
                }
                else if (xpp.getEventType() == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().equalsIgnoreCase("params"))
                    {
                        if (paramx == null)
                        {
                            paramx = new ArrayList<Action.ActionField>();
                        }
                        parseParams(xpp, paramx);
                    }
                    else if (xpp.getName().equalsIgnoreCase("actions"))
                    {
                        if (actions == null)
                        {
                            actions = new ArrayList<Action>();
                        }
                        parseActions(context, serviceInfo, xpp, actions);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        // Fields are attached only after all children have been read, in document order; if a is
        // null they are dropped.
        if (a != null && paramx != null)
        {
            for (Action.ActionField param : paramx)
            {
                a.addField(param);
            }
        }

        return a;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as a
     * non-negative BigInteger (signum 1), or null if MD5 is unavailable.
     */
    public static BigInteger md5(String s)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(s.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        return new BigInteger(1, md.digest());
    }

    /**
     * Generates MD5 hash (hex) from given string and pads it up to 32 chars (if needed)
     * @param value String
     * @return String containing of 32 hex symbols
     */
    public static String md5Hex(String value)
    {
        // toString(16) drops leading zero digits, so a digest whose first byte is 0x0f gives 31
        // characters and one '0' is prepended to reach 32.
        String str = md5(value).toString(16);
        while (str.length() < 32)
        {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Decompresses a gzip byte array into a String, decoding each 64-byte read with the platform
     * default charset.
     */
    private static String gunzip(byte[] b) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        GZIPInputStream gzip = new GZIPInputStream(in);
        StringBuilder sb = new StringBuilder();
        byte buf[] = new byte[64];
        for (int i = gzip.read(buf); i != -1; i = gzip.read(buf)) sb.append(new String(buf, 0, i));
        gzip.close();
        in.close();
        return sb.toString();
    }

    /**
     * Builds the body for sendStatistics: the queued records from the session file, if it exists,
     * with payload appended at the end, serialised as a JSON array, UTF-8 encoded and
     * gzip-compressed. A null payload yields only the queue; a JSON or IO error yields an empty
     * byte array.
     */
    private static byte[] serializeStatistics(Context cxt, JSONObject payload)
    {

        JSONArray dataJ = getSessionFile(cxt).exists() ? readSessionData(getSessionFile(cxt)) : new JSONArray();
        try
        {
            if (payload != null) dataJ.put(dataJ.length(), payload);
            String sDataJ = dataJ.toString();
            ByteArrayOutputStream sessionData = new ByteArrayOutputStream(sDataJ.length());
            // The gzip stream must be closed before toByteArray so its trailer is written; reading
            // the bytes earlier would give an incomplete gzip body.
            GZIPOutputStream stream = new GZIPOutputStream(sessionData);
            stream.write(sDataJ.getBytes("UTF8"));
            stream.close();
            byte[] b = sessionData.toByteArray();
            sessionData.close();
            return b;
        }
        catch (JSONException e)
        {
            return new byte[0];
        }
        catch (IOException e)
        {
            return new byte[0];
        }
    }

    /**
     * Reads the whole queue file, gunzips it and parses a JSON array. An empty result, a missing
     * or unreadable file, bad gzip data or bad JSON each yield a new empty array instead of an
     * exception.
     */
    private static JSONArray readSessionData(File file)
    {
        FileInputStream is = null;
        ByteArrayOutputStream aos = null;

        String dataString;
        JSONArray dataJ;
        try
        {
            is = new FileInputStream(file);
            aos = new ByteArrayOutputStream();
            int i;
            byte[] b = new byte[4096];
            while ((i = is.read(b)) != -1)
            {
                aos.write(b, 0, i);
            }

            byte[] b1 = aos.toByteArray();
            dataString = gunzip(b1);

            if (dataString.length() > 0)
            {
                JSONArray parsed = new JSONArray(dataString);
                // Only the oldest element is dropped per read, e.g. 105 records come back as 104.
                // With serializeStatistics appending one, a queue of 101 or more keeps its length
                // from one save to the next.
                if (parsed.length() > 100)
                {
                    // too many records: drop the oldest one
                    dataJ = new JSONArray();
                    for (int k = 1; k < parsed.length(); k++)
                    {
                        dataJ.put(dataJ.length(), parsed.get(k));
                    }
                }
                else
                {
                    dataJ = parsed;
                }
            }
            else
            {
                return new JSONArray();
            }
        }
        catch (IOException e)
        {
            return new JSONArray();
        }
        catch (JSONException e)
        {
            return new JSONArray();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
            if (aos != null)
            {
                try
                {
                    aos.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return dataJ;
    }

    /**
     * Overwrites the file with bytes; failures to open or to write are ignored without any report.
     */
    private static void saveBytes(byte[] bytes, File file)
    {
        FileOutputStream os = null;
        try
        {
            // try to get the output stream
            os = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            // if not successful (e.g file cannot be created), exit
            return;
        }

        try
        {
            // try saving the file
            os.write(bytes);
            os.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Called on a params START_TAG; adds one ActionField per param child and returns on the first
     * END_TAG seen at this level, which is the params end tag once each param has been skipped
     * past.
     */
    private static void parseParams(XmlPullParser xpp, List<Action.ActionField> params)
            throws IOException, XmlPullParserException
    {
        while (true)
        {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)
            {
                break;
            }
            else if (xpp.getEventType() == XmlPullParser.START_TAG)
            {
                String tagName = xpp.getName();
                if (tagName.equalsIgnoreCase("param"))
                {
                    String namex = xpp.getAttributeValue(null, "name");
                    String valuex = xpp.getAttributeValue(null, "value");
                    String mandatoryStr = xpp.getAttributeValue(null, "required");
                    String regexStr = xpp.getAttributeValue(null, "regex");
                    Pattern regex = null;
                    // An empty or invalid regex leaves the field without a pattern instead of
                    // failing the parse.
                    if (!TextUtils.isEmpty(regexStr))
                    {
                        try
                        {
                            regex = Pattern.compile(regexStr);
                        }
                        catch (PatternSyntaxException e)
                        {
                            regex = null;
                        }
                    }
                    // required counts as mandatory only when it is present and equals "true",
                    // ignoring case.
                    boolean mandatory = (mandatoryStr != null) && Boolean.parseBoolean(mandatoryStr);
                    params
                        .add(new Action.ActionField(namex, valuex, mandatory, regex));
                    // Moves the parser to this param's END_TAG so the loop's next event comes
                    // after it.
                    skipElement(xpp);
                }
            }
        }
    }

    /**
     * Parses each action child of an actions element with default card type 3 until the first
     * END_TAG at this level; exceptions, including unknown action types, propagate to the caller.
     */
    private static void parseActions(Context context, ServiceInfo serviceInfo, XmlPullParser xpp, List<Action> actions)
            throws IOException, XmlPullParserException
    {
        while (true)
        {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)
            {
                break;
            }
            else if (xpp.getEventType() == XmlPullParser.START_TAG
                    && xpp.getName().equalsIgnoreCase("action"))
            {
                Action a = parseAction(context, serviceInfo, xpp, 3);
                actions.add(a);
            }
        }
    }

    /**
     * Advances to the next END_TAG or END_DOCUMENT without tracking depth, so it suits elements
     * with no nested children, such as param.
     */
    public static void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
        while (true)
        {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG)
            {
                break;
            }
        }
    }

    // keeps only letters, digits, '_' and '-', cut to 32 chars
    public static String sanitize(String str)
    {
        if (str != null)
        {
            // Example: "ab c!-d" becomes "abc-d"; a null argument is returned unchanged.
            String cleaned = str.replaceAll("[^A-Z_a-z0-9\\-]", "");
            str = cleaned.substring(0, Math.min(cleaned.length(), 32));
        }
        return str;
    }
    
    /**
     * True for null, empty or whitespace-only strings as judged by String.trim, e.g. three spaces
     * count as blank.
     */
    public static boolean isBlank(String str)
    {
        if (str == null)
        {
            return true;
        }
        if (str.length() == 0)
        {
            return true;
        }
        str = str.trim();
        if (str.length() == 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Sends the queued records plus payload as one gzip body. On HTTP 200 the queue file is
     * deleted; on an IOException, or with no active connection, the whole body is written back as
     * the new queue in the format readSessionData expects. Any other status leaves the queue file
     * untouched. Without a connection, StatusUpdateService.scheduleRepeating is also called.
     */
    public static void sendStatistics(Context context, JSONObject payload)
    {
        // Serialisation happens before the connectivity check so the same bytes can be either sent
        // or saved.
        byte[] bytes = serializeStatistics(context, payload);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (connected)
        {
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            // Connection setup may take up to 10 s and each socket read up to 5 s.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClientParams.setRedirecting(httpParameters, true);

            HttpClient client = new DefaultHttpClient(httpParameters);

            // Config.getServerUrl receives a default base URL; the fixed path
            // api/v1/in-app/android.json is appended to whatever it returns.
            Uri.Builder uriB = HttpRequester.newUriBuilder(Config.getServerUrl(context, "https://stats.example/"));
            uriB.appendPath("api");
            uriB.appendPath("v1");
            uriB.appendPath("in-app");
            uriB.appendPath("android.json");
            String uriWithParameters = uriB.build().toString();

            HttpPost httpPost = new HttpPost(uriWithParameters);
            httpPost.addHeader("Content-Type", "application/json");
            // Content-Encoding gzip marks the body as the compressed JSON array built by
            // serializeStatistics.
            httpPost.addHeader("Content-Encoding", "gzip");
            HttpResponse response;

            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            httpPost.setEntity(entity);
            try
            {
                response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    if (getSessionFile(context).exists())
                    {
                        getSessionFile(context).delete();
                    }
                }
            }
            catch (IOException e)
            {
                // put the data into the session file for future sending
                saveBytes(bytes, getSessionFile(context));
            }
        }
        else
        {
            // put the data into the session file for future sending
            saveBytes(bytes, getSessionFile(context));
            StatusUpdateService.scheduleRepeating(context);
        }
    }
    
    /**
     * Reads objects until readObject returns null at end of stream, storing each in primitive
     * form, through toAsn1Primitive when the object is Asn1Convertible.
     */
    final ElementList readVector() throws IOException
    {
        ElementList v = new ElementList();
        Asn1Encodable obj;
        while ((obj = readObject()) != null)
        {
            v.add(obj instanceof Asn1Convertible ? ((Asn1Convertible) obj).toAsn1Primitive() : obj.toPrimitive());
        }
        return v;
    }

    /**
     * Decodes one BER header and returns null at end of stream. Otherwise it returns either a
     * parser over the content or, for primitives and definite-length application-class encodings,
     * a fully built object. Class bits are tested before the universal tag switch, so a
     * context-specific tag number 4 (byte 0xA4) becomes a TaggedParser, not an OCTET STRING
     * parser.
     */
    public final Asn1Encodable readObject() throws IOException
    {
        int tag = stream.read();
        if (tag == -1) return null;

        // turn off looking for "00" while we resolve the tag
        if (stream instanceof IndefiniteLengthStream)
        {
            ((IndefiniteLengthStream) stream).setEofOn00(false);
        }

        //
        // calculate tag number
        //
        int tagNo = BerUtil.readTagNumber(stream, tag);

        // 0x20: constructed bit
        boolean     isConstructed = (tag & 0x20) != 0;

        //
        // calculate length
        //
        int     length = BerUtil.readLength(stream, limit);

        // A negative length from BerUtil.readLength marks the indefinite form, which this code
        // accepts only for constructed encodings.
        if (length < 0) // indefinite length method
        {
            if (!isConstructed) throw new IOException("indefinite length primitive encoding encountered");

            IndefiniteLengthStream indIn = new IndefiniteLengthStream(stream, limit);
            // The child reader works over indIn, which wraps this reader's stream.
            StorageUtils          sp = new StorageUtils(indIn, limit);

            // 0x40: application class
            if ((tag & 0x40) != 0)
            {
                return new ApplicationParser(tagNo, sp);
            }

            // 0x80: context-specific (tagged)
            if ((tag & 0x80) != 0)
            {
                return new TaggedParser(true, tagNo, sp);
            }

            switch (tagNo)
            {
            case 4: // OCTET STRING
                return new OctetStringParser(sp);
            case 16: // SEQUENCE
                return new IndefiniteSequenceParser(sp);
            case 17: // SET
                return new IndefiniteSetParser(sp);
            case 8: // EXTERNAL
                return new ExternalParser(sp);
            default:
                throw new ServiceException("unknown BER object encountered: 0x" + Integer.toHexString(tagNo));
            }
        }
        else
        {
            // Bounds reading to exactly length content bytes, e.g. tag 0x30 with length 5 gives a
            // SEQUENCE parser that sees only those 5 bytes.
            DefiniteLengthStream defIn = new DefiniteLengthStream(stream, length);

            if ((tag & 0x40) != 0)
            {
                // Definite-length application-class content is read into memory at once as raw
                // bytes.
                return new Asn1Constructed(isConstructed, tagNo, defIn.toByteArray());
            }

            if ((tag & 0x80) != 0)
            {
                return new TaggedParser(isConstructed, tagNo, new StorageUtils(defIn));
            }

            if (isConstructed)
            {
                switch (tagNo)
                {
                case 4: // OCTET STRING
                    return new OctetStringParser(new StorageUtils(defIn));
                case 16: // SEQUENCE
                    return new DefiniteSequenceParser(new StorageUtils(defIn));
                case 17: // SET
                    return new DefiniteSetParser(new StorageUtils(defIn));
                case 8: // EXTERNAL
                    return new ExternalParser(new StorageUtils(defIn));
                default:
                    // unknown tag
                    return new UnknownTaggedObject(true, tagNo, defIn.toByteArray());
                }
            }

            // Some primitive encodings can be handled by parsers too...
            switch (tagNo)
            {
            // A primitive OCTET STRING stays a stream parser; every other primitive tag is read
            // fully into a byte array.
            case 4: // OCTET STRING
                return new DefiniteOctetStringParser(defIn);
            }

            try
            {
                return BerUtil.createPrimitive(tagNo, defIn.toByteArray());
            }
            catch (IllegalArgumentException e)
            {
                // An IllegalArgumentException from createPrimitive is rethrown as
                // ServiceException, keeping the cause.
                throw new ServiceException("corrupted stream detected", e);
            }
        }
    }

    /**
     * When isImplicit is false, the stream must be a DefiniteLengthStream, since it is cast and
     * its remaining bytes are wrapped unparsed. Otherwise all contained objects are read: a single
     * one is wrapped directly with true as first argument, and several are first combined into a
     * sequence with false. The Ber or Der variant is chosen by whether the stream is an
     * IndefiniteLengthStream.
     */
    final Asn1Primitive readTagged(boolean isImplicit, int tagNo)
            throws IOException
    {
        if (!isImplicit)
        {
            DefiniteLengthStream defIn = (DefiniteLengthStream)stream;
            
            return new DerTaggedObject(false, tagNo, new ByteDataWrapper(defIn.toByteArray()));
        }
        ElementList v = readVector();

        if (stream instanceof IndefiniteLengthStream)
        {
            if (v.elements.size() == 1)
            {
                return new BerTaggedObject(true, tagNo, v.get(0));
            }

            return new BerTaggedObject(false, tagNo, BerSequenceFactory.create(v));
        }

        if (v.elements.size() == 1)
        {
            return new DerTaggedObject(true, tagNo, v.get(0));
        }

        return new DerTaggedObject(false, tagNo, DerSequenceFactory.create(v));
    }
}
