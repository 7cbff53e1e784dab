package com.velbetec.speechtrainer.sip;

import android.text.TextUtils;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.codecs.CodecInfo;

public class SipRequestBuilder {
    private final SipSessionInformation session;
    private final CodecInfo codec;

    public SipRequestBuilder(SipSessionInformation session) {
        this.session = session;
        codec = CodecFactory.getCodecInfo();
    }

    /**
     * Builds the ACK for the current transaction; it reuses the session counter without
     * incrementing, so its CSeq matches the INVITE it acknowledges.
     */
    public byte[] a() {
        String res = "ACK sip:%serverIp%:%serverPort% SIP/2.0\r\n" + "Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% ACK\r\n"
                + "Content-Length: 0\r\n\r\n";
        res = i(res);
        res = j(res);
        res = d(res);
        res = e(res);
        res = b(res);
        res = h(res);
        res = a(res, session.getCounter());
        return res.getBytes();
    }

    /**
     * Builds the INVITE with an SDP body offering an MRCP speechrecog channel and a send-only
     * audio stream on localRtpPort.
     */
    public byte[] a(int localRtpPort) {
        String sdp = "v=0\r\n" + "o=userId123456 2890844526 2890842809 IN IP4 %clientIp%\r\n" + "s=-\r\n" + "c=IN IP4 %clientIp%\r\n"
                + "a=key:%auth_key%\r\n" + "a=sig:%auth_sig%\r\n" + "m=application 9 TCP/MRCPv2 1\r\n" + "a=setup:active\r\n"
                + "a=connection:new\r\n" + "a=resource:speechrecog\r\n" + "a=cmid:1\r\n" + "m=audio %localRtpPort% RTP/AVP %codecRtpNumber%\r\n"
                + "a=rtpmap:%codecRtpNumber% %codecName%/%audioSamplingRate%\r\n" + "a=sendonly\r\n" + "a=mid:1\r\n";
        sdp = a(sdp);
        sdp = d(sdp);
        sdp = c(sdp, localRtpPort);
        sdp = f(sdp);
        // This one-argument c replaces the codec name; c(String, int) on the line above replaces
        // the RTP port.
        sdp = c(sdp);
        sdp = g(sdp);

        // Content-Length is taken after every SDP placeholder is filled, so it counts the final
        // body. It uses String.length(), which equals the byte count only while the body is
        // single-byte text.
        int contentLength = sdp.length();
        String res = "INVITE sip:%serverIp%:%serverPort% SIP/2.0\r\n"
                + "Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n" + "Max-Forwards: 70\r\n"
                + "To: sip:%serverIp%:%serverPort%\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "Call-ID: %callId%\r\n" + "User-Agent: %useragent%\r\n" + "CSeq: %cseq% INVITE\r\n"
                + "Contact: <sip:%clientIp%:%clientPort%>\r\n" + "Content-Type: application/sdp\r\n"
                + "Content-Length: %contentLength%\r\n\r\n";

        res = i(res);
        res = j(res);
        res = d(res);
        res = e(res);
        res = b(res);
        res = k(res);
        // INVITE, BYE and OPTIONS each take a new sequence number; only ACK reuses the current
        // one.
        res = a(res, session.incrementCounter());
        // Filled last and separately, because the length comes from the body rather than from the
        // session.
        res = b(res, contentLength);

        // Header block ends with an empty line, so the SDP follows directly.
        return (res + sdp).getBytes();
    }

    public byte[] b() {
        String res = "BYE sip:%serverIp%:%serverPort% SIP/2.0\r\n"
                + "Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% BYE\r\n"
                + "Content-Length: 0\r\n\r\n";

        res = i(res);
        res = j(res);
        res = d(res);
        res = e(res);
        res = b(res);
        res = h(res);
        res = a(res, session.incrementCounter());

        return res.getBytes();
    }

    public byte[] c() {
        String res = "OPTIONS sip:%serverIp%:%serverPort% SIP/2.0\r\n" + "Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n"
                + "Max-Forwards: 70\r\n" + "From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n"
                + "To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" + "Call-ID: %callId%\r\n" + "CSeq: %cseq% OPTIONS\r\n"
                + "Content-Length: 0\r\n\r\n";

        res = i(res);
        res = j(res);
        res = d(res);
        res = e(res);
        res = b(res);
        res = h(res);
        res = a(res, session.incrementCounter());

        return res.getBytes();
    }

    private String j(String message) {
        return message.replace("%serverPort%", Integer.toString(session.getServerPort(), 10));
    }

    private String i(String message) {
        return message.replace("%serverIp%", session.getServerAddress());
    }

    /**
     * Only ACK, BYE and OPTIONS call this; the INVITE has no To tag yet.
     */
    private String h(String message) {
        // The tag is only replaced when the session has one; otherwise the
        // placeholder is left as it is.
        String callerTag = session.getCallerTag();
        if (!TextUtils.isEmpty(callerTag))
            message = message.replace("%tag%", callerTag);

        return message;
    }

    private String e(String message) {
        return message.replace("%clientPort%", Integer.toString(session.getLocalPort(), 10));
    }

    private String d(String message) {
        return message.replace("%clientIp%", session.getLocalAddress());
    }

    private String c(String message) {
        return message.replace("%codecName%", codec.getName());
    }

    private String b(String message) {
        return message.replace("%callId%", session.getCallId());
    }

    private String k(String message) {
        return message.replace("%useragent%", TrainerApplication.getDeviceInfo().getUserAgent());
    }

    // Audio
    private String c(String message, int port) {
        return message.replace("%localRtpPort%", Integer.toString(port, 10));
    }

    private String f(String message) {
        return message.replace("%codecRtpNumber%", Integer.toString(codec.getPayloadType()));
    }

    private String g(String message) {
        return message.replace("%audioSamplingRate%", Integer.toString(TrainerApplication.getSettings().getSamplingRate()));
    }

    /**
     * Only the labels are logged, never the key or signature values.
     */
    private String a(String message) {
        Logger.debug("SP_ST TcpMessages", "Will use key");
        Logger.debug("SP_ST TcpMessages", "Will use sig");
        return message.replace("%auth_key%", TrainerApplication.getStatsTracker().getConnection().getRemoteResourceKey()).replace("%auth_sig%",
                TrainerApplication.getStatsTracker().getConnection().getRemoteResourceSignature());
    }

    /**
     * size is the character count of the SDP body computed by the INVITE builder.
     */
    private String b(String message, int size) {
        return message.replace("%contentLength%", Integer.toString(size, 10));
    }

    /**
     * Replaces every %cseq% occurrence with the given number, in decimal.
     */
    private String a(String message, int sequenceNumber) {
        return message.replace("%cseq%", Integer.toString(sequenceNumber));
    }

}
