/*
 * Parses a SIP response header into status code, To tag, Content-Length and Contact address. Only
 * the status line is required: without it the constructor throws IOException. A missing To tag
 * becomes "", a missing Content-Length 0, and a missing Contact leaves contactIp null and
 * contactPort -1.
 */
package com.velbetec.speechtrainer.sip.response;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipResponse {
    public final String header;
    public final int statusCode;
    public final String toTag;
    public final String contactIp;
    public final int contactPort;
    public final int contentLength;

    /**
     * Without MULTILINE, ^ anchors at the start of the whole text, so the status line must come
     * first; "SIP/2.0 200 OK" gives 200.
     */
    private static final Pattern statusPattern = Pattern.compile("^SIP/2\\.0\\s+(\\d+)\\s+[A-Za-z]+");
    private static final Pattern toTagPattern = Pattern.compile("To:\\s+<sip:\\d+.\\d+.\\d+.\\d+:\\d+>;tag=(\\w+)");
    /**
     * The first match wins; "Content-Length: 42" gives 42.
     */
    public static final Pattern contentLengthPattern = Pattern.compile("Content-Length\\s*:\\s*(\\d+)");
    public static final Pattern contactPattern = Pattern.compile("Contact\\s*:\\s*<sip:(\\d+.\\d+.\\d+.\\d+):(\\d+)>");

    public SipResponse(String header) throws IOException {
    	if(TrainerApplication.getSettings().isDebugLogEnabled())
    		Logger.debug("SIP******", "Header:\n" + header);
    	this.header = header;
        final Matcher statusMatcher = statusPattern.matcher(this.header);
        if (statusMatcher.find()) {
            statusCode = Integer.parseInt(statusMatcher.group(1));
        } else {
            throw new IOException("Got an invalid header message while looking for response value!");
        }

        final Matcher toTagMatcher = toTagPattern.matcher(this.header);
        if (toTagMatcher.find()) {
            toTag = toTagMatcher.group(1);
        } else {
            toTag = "";
        }

        final Matcher contentLengthMatcher = contentLengthPattern.matcher(this.header);
        if(contentLengthMatcher.find()){
        	contentLength = Integer.parseInt(contentLengthMatcher.group(1));
        }else{
        	contentLength = 0;
        }
        
        final Matcher contactMatcher = contactPattern.matcher(this.header);
        if (contactMatcher.find()) {
            contactIp = contactMatcher.group(1);
            contactPort = Integer.parseInt(contactMatcher.group(2));
        } else {
            contactIp = null;
            contactPort = -1;
        }
    }
}
