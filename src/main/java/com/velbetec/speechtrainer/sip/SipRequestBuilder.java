/*
 * Builds the SIP INVITE, ACK, BYE and OPTIONS requests as byte arrays from fixed text templates
 * whose %name% placeholders are filled from the session, the codec picked by CodecFactory and
 * application-wide settings. Each build method concatenates a template and passes it through a
 * chain of replace helpers, one placeholder per helper. The session's counter supplies CSeq and is
 * shared across calls. INVITE, BYE and OPTIONS take their value from incrementCounter, while ACK
 * reads getCounter. The INVITE also carries an SDP body whose length, once filled in, goes into
 * Content-Length.
 */
package com.velbetec.speechtrainer.sip;

import android.text.TextUtils;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.codecs.CodecInfo;

public class SipRequestBuilder {
    /**
     * Supplies addresses, ports, Call-ID, To tag and CSeq counter; each helper reads it when a
     * request is built, not at construction, so later session changes show in the next request.
     */
    private final SipSessionInformation session;
    /**
     * Fixed at construction, so every INVITE from one builder advertises the same payload type and
     * codec name.
     */
    private final CodecInfo codec;

    public SipRequestBuilder(SipSessionInformation session) {
        this.session = session;
        codec = CodecFactory.getCodecInfo();
    }

    public byte[] buildAckRequest() {
        String res = "ACK sip:%serverIp%:%serverPort% SIP/2.0\r\n" + "Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% ACK\r\n"
                + "Content-Length: 0\r\n\r\n";
        res = replaceServerIp(res);
        res = replaceServerPort(res);
        res = replaceClientIp(res);
        res = replaceClientPort(res);
        res = replaceCallId(res);
        res = replaceToTag(res);
        // ACK reads the counter instead of calling incrementCounter, since SIP requires an ACK to
        // repeat the CSeq number of the INVITE it acknowledges.
        res = replaceCseq(res, session.getCounter());
        return res.getBytes();
    }

    public byte[] buildInviteRequest(int localRtpPort) {
        // The SDP body is filled in first and on its own because its final length must be known
        // before the header's Content-Length is written; %codecRtpNumber% appears on both the
        // m=audio and a=rtpmap lines, and String.replace replaces every occurrence, so both get
        // the payload type.
        String sdp = "v=0\r\n" + "o=userId123456 2890844526 2890842809 IN IP4 %clientIp%\r\n" + "s=-\r\n" + "c=IN IP4 %clientIp%\r\n"
                + "a=key:%auth_key%\r\n" + "a=sig:%auth_sig%\r\n" + "m=application 9 TCP/MRCPv2 1\r\n" + "a=setup:active\r\n"
                + "a=connection:new\r\n" + "a=resource:speechrecog\r\n" + "a=cmid:1\r\n" + "m=audio %localRtpPort% RTP/AVP %codecRtpNumber%\r\n"
                + "a=rtpmap:%codecRtpNumber% %codecName%/%audioSamplingRate%\r\n" + "a=sendonly\r\n" + "a=mid:1\r\n";
        sdp = replaceAuthKeyAndSig(sdp);
        sdp = replaceClientIp(sdp);
        sdp = replaceLocalRtpPort(sdp, localRtpPort);
        sdp = replaceCodecRtpNumber(sdp);
        sdp = replaceCodecName(sdp);
        sdp = replaceSamplingRate(sdp);

        // Length counts chars of the fully substituted SDP; for example a 300-character body gives
        // "Content-Length: 300".
        int contentLength = sdp.length();
        String res = "INVITE sip:%serverIp%:%serverPort% SIP/2.0\r\n"
                + "Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n" + "Max-Forwards: 70\r\n"
                + "To: sip:%serverIp%:%serverPort%\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "Call-ID: %callId%\r\n" + "User-Agent: %useragent%\r\n" + "CSeq: %cseq% INVITE\r\n"
                + "Contact: <sip:%clientIp%:%clientPort%>\r\n" + "Content-Type: application/sdp\r\n"
                + "Content-Length: %contentLength%\r\n\r\n";

        res = replaceServerIp(res);
        res = replaceServerPort(res);
        res = replaceClientIp(res);
        res = replaceClientPort(res);
        res = replaceCallId(res);
        res = replaceUserAgent(res);
        // Unlike the ACK, the INVITE takes its CSeq from incrementCounter.
        res = replaceCseq(res, session.incrementCounter());
        res = replaceContentLength(res, contentLength);

        // The header template ends in \r\n\r\n, so appending the SDP directly yields header, blank
        // line, body; getBytes uses the platform default charset.
        return (res + sdp).getBytes();
    }

    public byte[] buildByeRequest() {
        String res = "BYE sip:%serverIp%:%serverPort% SIP/2.0\r\n"
                + "Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% BYE\r\n"
                + "Content-Length: 0\r\n\r\n";

        res = replaceServerIp(res);
        res = replaceServerPort(res);
        res = replaceClientIp(res);
        res = replaceClientPort(res);
        res = replaceCallId(res);
        res = replaceToTag(res);
        // BYE takes its CSeq from incrementCounter and, like the ACK, fills the To tag only when
        // the session has one.
        res = replaceCseq(res, session.incrementCounter());

        return res.getBytes();
    }

    /**
     * Same header layout as BYE, including the To tag, with no body.
     */
    public byte[] buildOptionsRequest() {
        String res = "OPTIONS sip:%serverIp%:%serverPort% SIP/2.0\r\n" + "Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% OPTIONS\r\n"
                + "Content-Length: 0\r\n\r\n";

        res = replaceServerIp(res);
        res = replaceServerPort(res);
        res = replaceClientIp(res);
        res = replaceClientPort(res);
        res = replaceCallId(res);
        res = replaceToTag(res);
        res = replaceCseq(res, session.incrementCounter());

        return res.getBytes();
    }

    /**
     * Each helper replaces every occurrence of one placeholder and leaves the text unchanged when
     * that placeholder is absent, so a helper can be run on any template.
     */
    private String replaceServerPort(String message) {
        return message.replace("%serverPort%", Integer.toString(session.getServerPort(), 10));
    }

    private String replaceServerIp(String message) {
        return message.replace("%serverIp%", session.getServerAddress());
    }

    private String replaceToTag(String message) {
        // The tag is only replaced when the session has one; otherwise the
        // placeholder is left as it is.
        String callerTag = session.getToTag();
        if (!TextUtils.isEmpty(callerTag))
            message = message.replace("%tag%", callerTag);

        return message;
    }

    private String replaceClientPort(String message) {
        return message.replace("%clientPort%", Integer.toString(session.getLocalPort(), 10));
    }

    private String replaceClientIp(String message) {
        return message.replace("%clientIp%", session.getLocalAddress());
    }

    private String replaceCodecName(String message) {
        return message.replace("%codecName%", codec.getName());
    }

    private String replaceCallId(String message) {
        return message.replace("%callId%", session.getCallId());
    }

    private String replaceUserAgent(String message) {
        // The user agent comes from the application's device info, read again on each INVITE.
        return message.replace("%useragent%", TrainerApplication.getDeviceInfo().getUserAgent());
    }

    // Audio
    private String replaceLocalRtpPort(String message, int port) {
        return message.replace("%localRtpPort%", Integer.toString(port, 10));
    }

    private String replaceCodecRtpNumber(String message) {
        return message.replace("%codecRtpNumber%", Integer.toString(codec.getPayloadType()));
    }

    private String replaceSamplingRate(String message) {
        // The rate comes from application settings, not from the codec, so the rtpmap line pairs
        // the codec name with the configured rate, such as "<name>/16000" when settings return
        // 16000.
        return message.replace("%audioSamplingRate%", Integer.toString(TrainerApplication.getSettings().getSamplingRate()));
    }

    private String replaceAuthKeyAndSig(String message) {
        Logger.debug("SP_ST TcpMessages", "Will use key");
        Logger.debug("SP_ST TcpMessages", "Will use sig");
        // Key and signature come from the stats tracker's connection on each call; the debug lines
        // above only note that they are used and do not print their values.
        return message.replace("%auth_key%", TrainerApplication.getStatsTracker().getConnection().getRemoteResourceKey()).replace("%auth_sig%",
                TrainerApplication.getStatsTracker().getConnection().getRemoteResourceSignature());
    }

    private String replaceContentLength(String message, int size) {
        return message.replace("%contentLength%", Integer.toString(size, 10));
    }

    private String replaceCseq(String message, int sequenceNumber) {
        return message.replace("%cseq%", Integer.toString(sequenceNumber));
    }

}
