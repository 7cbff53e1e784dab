/*
 * Parses an SDP answer into the MRCP application port, the MRCP channel ID and the audio RTP port,
 * and throws IOException if any of the three is missing. Each value comes from the first regex
 * match anywhere in the content. Checks run in that order, so the message names the first missing
 * value.
 */
package com.velbetec.speechtrainer.sip.response;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MrcpResponse extends ContentResponse {
    public final int applicationPort;
    public final String channelId;
    public final int rtpPort;

    private static final Pattern applicationPattern = Pattern.compile("m=application\\s+(\\d+)\\s+TCP/MRCPv2");
    /**
     * The ID is rebuilt from the two groups around the @, so "a=channel: abc@speechrecog" gives
     * "abc@speechrecog". \s* drops leading spaces, and "." stops at a line terminator, so a
     * trailing \r is not kept. The greedy first group runs to the last @ on the line.
     */
    private static final Pattern channelPattern = Pattern.compile("a=channel:\\s*(.+)@(.+)");
    /**
     * \s* also accepts "m=audio" with no space before the port, unlike the application pattern's
     * \s+.
     */
    private static final Pattern audioPattern = Pattern.compile("m=audio\\s*(\\d+)\\s*RTP");

    public MrcpResponse(String content) throws IOException {
        super(content);

        final Matcher applicationMatcher = applicationPattern.matcher(this.content);
        if (applicationMatcher.find()) {
            applicationPort = Integer.parseInt(applicationMatcher.group(1));
        } else {
            throw new IOException("Got an invalid header message while looking for application value!");
        }

        final Matcher channelMatcher = channelPattern.matcher(this.content);
        if (channelMatcher.find()) {
            channelId = channelMatcher.group(1) + "@" + channelMatcher.group(2);
        } else {
            throw new IOException("Got an invalid content message while looking for MRCP channel ID value!");
        }

        final Matcher rtpPortMatcher = audioPattern.matcher(this.content);
        if (rtpPortMatcher.find()) {
            rtpPort = Integer.parseInt(rtpPortMatcher.group(1));
        } else {
            throw new IOException("Got an invalid content message while looking for RTP port value!");
        }

    }
}
