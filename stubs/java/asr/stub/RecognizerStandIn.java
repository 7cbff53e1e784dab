// Stand-in for the speech recognizer server (SIP + MRCPv2 + RTP on 127.0.0.1): it picks among the grammar's options by how much audio came.
package asr.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP over TCP: OPTIONS and BYE get 200, an INVITE whose SDP carries a key and a signature gets an
 * SDP answer with the MRCP port, a channel id and an RTP port (403 without them). MRCPv2 over TCP:
 * RECOGNIZE reads the ABNF grammar, answers IN-PROGRESS, waits for RTP audio; without audio it
 * completes with no-input-timeout, with audio it sends START-OF-INPUT and, once the audio pauses
 * or covers the longest option, completes with the option whose spoken length (0.4 s a word) is
 * nearest to the audio received, scored by how near it is. STOP ends a pending RECOGNIZE.
 */
public class RecognizerStandIn {
    private static final Pattern OPTION = Pattern.compile("\\$(option\\d+)\\s*=\\s*([^{;]*?)\\s*\\{");
    private static final AtomicInteger ids = new AtomicInteger(1000);

    private final InetAddress host = InetAddress.getByName("127.0.0.1");
    private final ServerSocket sip;
    private final ServerSocket mrcp;
    private final Map<String, DatagramSocket> channels = new ConcurrentHashMap<>();

    public RecognizerStandIn(int sipPort) throws IOException {
        sip = new ServerSocket(sipPort, 20, host);
        mrcp = new ServerSocket(0, 20, host);
        accept(sip, true);
        accept(mrcp, false);
    }

    public static RecognizerStandIn start(int sipPort) throws IOException {
        return new RecognizerStandIn(sipPort);
    }

    public static void main(String[] args) throws IOException {
        new RecognizerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8060);
        System.out.println("Recognizer stand-in listening for SIP on 127.0.0.1:" + (args.length > 0 ? args[0] : "8060"));
    }

    public int getSipPort() {
        return sip.getLocalPort();
    }

    public void close() throws IOException {
        sip.close();
        mrcp.close();
        for (DatagramSocket rtp : channels.values()) rtp.close();
    }

    private void accept(final ServerSocket server, final boolean isSip) {
        daemon(() -> {
            try {
                while (true) {
                    final Socket socket = server.accept();
                    daemon(() -> {
                        try (Socket s = socket) {
                            if (isSip) serveSip(s); else serveMrcp(s);
                        } catch (IOException ignored) {
                        }
                    });
                }
            } catch (IOException closed) {
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "RecognizerStandIn");
        t.setDaemon(true);
        t.start();
    }

    /** Reads one message (header and Content-Length body); null at end of stream. */
    private static String[] read(InputStream in) throws IOException {
        StringBuilder header = new StringBuilder();
        while (header.length() < 4 || !header.substring(header.length() - 4).equals("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) return null;
            header.append((char) c);
        }
        String h = header.toString();
        Matcher m = Pattern.compile("Content-Length\\s*:\\s*(\\d+)").matcher(h);
        byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
        return new String[] { h, new String(body, "ISO-8859-1") };
    }

    private static String field(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    private void serveSip(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String tag = "st" + ids.incrementAndGet();
        String[] msg;
        while ((msg = read(in)) != null) {
            String h = msg[0];
            String method = field(h, "^(\\w+) sip:");
            if (method.equals("ACK") || method.isEmpty()) continue;
            String common = "Via: " + field(h, "^Via:(.*)$") + "\r\nFrom: " + field(h, "^From:(.*)$")
                    + "\r\nTo: <sip:" + host.getHostAddress() + ":" + sip.getLocalPort() + ">;tag=" + tag
                    + "\r\nCall-ID: " + field(h, "^Call-ID:(.*)$") + "\r\nCSeq: " + field(h, "^CSeq:(.*)$") + "\r\n";
            if (!method.equals("INVITE")) {
                if (method.equals("BYE")) closeChannelsOf(field(h, "^Call-ID:(.*)$"));
                out.write(("SIP/2.0 200 OK\r\n" + common + "Content-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
                continue;
            }
            out.write(("SIP/2.0 100 Trying\r\n" + common + "Content-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
            String sdp = msg[1];
            if (field(sdp, "^a=key:(.*)$").isEmpty() || field(sdp, "^a=sig:(.*)$").isEmpty()) {
                out.write(("SIP/2.0 403 Forbidden\r\n" + common + "Content-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
                continue;
            }
            DatagramSocket rtp = new DatagramSocket(0, host);
            String channel = Integer.toHexString(ids.incrementAndGet()) + "-" + field(h, "^Call-ID:(.*)$") + "@speechrecog";
            channels.put(channel, rtp);
            String payloadType = field(sdp, "^m=audio \\d+ RTP/AVP (\\d+)");
            String answer = "v=0\r\no=RecognizerStandIn 1 1 IN IP4 " + host.getHostAddress() + "\r\ns=-\r\nc=IN IP4 "
                    + host.getHostAddress() + "\r\nm=application " + mrcp.getLocalPort() + " TCP/MRCPv2 1\r\n"
                    + "a=setup:passive\r\na=connection:new\r\na=channel:" + channel + "\r\na=cmid:1\r\n"
                    + "m=audio " + rtp.getLocalPort() + " RTP/AVP " + payloadType + "\r\n"
                    + field(sdp, "^(a=rtpmap:.*)$") + "\r\na=recvonly\r\na=mid:1\r\n";
            out.write(("SIP/2.0 200 OK\r\n" + common + "Contact: <sip:" + host.getHostAddress() + ":" + sip.getLocalPort()
                    + ">\r\nContent-Type: application/sdp\r\nContent-Length: " + answer.length() + "\r\n\r\n" + answer)
                    .getBytes("ISO-8859-1"));
        }
    }

    private void closeChannelsOf(String callId) {
        for (String channel : new ArrayList<>(channels.keySet())) {
            if (channel.endsWith("-" + callId + "@speechrecog")) channels.remove(channel).close();
        }
    }

    /** Writes an MRCP message whose start-line length counts the whole message. */
    private static void send(OutputStream out, String afterLength, String headers, String body) throws IOException {
        synchronized (out) {
            String rest = " " + afterLength + "\r\n" + headers
                    + (body == null ? "" : "Content-Type: application/nlsml+xml\r\nContent-Length: " + body.length() + "\r\n")
                    + "\r\n" + (body == null ? "" : body);
            int base = "MRCP/2.0 ".length() + rest.length();
            int length = base;
            while (length != base + Integer.toString(length).length()) length = base + Integer.toString(length).length();
            out.write(("MRCP/2.0 " + length + rest).getBytes("ISO-8859-1"));
            out.flush();
        }
    }

    private void serveMrcp(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        final OutputStream out = socket.getOutputStream();
        final AtomicInteger pending = new AtomicInteger(-1);
        String[] msg;
        while ((msg = read(in)) != null) {
            final String h = msg[0];
            final String body = msg[1];
            final String method = field(h, "^MRCP/2\\.0 \\d+ ([A-Z-]+) \\d+");
            final int id = Integer.parseInt("0" + field(h, "^MRCP/2\\.0 \\d+ [A-Z-]+ (\\d+)"));
            final String channel = field(h, "^Channel-Identifier:(.*)$");
            final String headers = "Channel-Identifier: " + channel + "\r\n";
            final DatagramSocket rtp = channels.get(channel);
            if (method.equals("STOP")) {
                int stopped = pending.getAndSet(-1);
                send(out, id + " 200 COMPLETE", headers + (stopped > 0 ? "Active-Request-Id-List: " + stopped + "\r\n" : ""), null);
            } else if (!method.equals("RECOGNIZE") || rtp == null) {
                send(out, id + " 405 COMPLETE", headers, null);
            } else {
                pending.set(id);
                send(out, id + " 200 IN-PROGRESS", headers, null);
                final int noInputTimeout = Integer.parseInt("0" + field(h, "^No-Input-Timeout:\\s*(\\d+)"));
                final int recognitionTimeout = Integer.parseInt("0" + field(h, "^Recognition-Timeout:\\s*(\\d+)"));
                daemon(() -> {
                    try {
                        recognize(out, rtp, id, headers, body, noInputTimeout, recognitionTimeout, pending);
                    } catch (IOException ignored) {
                    }
                });
            }
        }
    }

    private void recognize(OutputStream out, DatagramSocket rtp, int id, String headers, String grammar,
            int noInputTimeout, int recognitionTimeout, AtomicInteger pending) throws IOException {
        List<String[]> options = new ArrayList<>();
        int longest = 0;
        Matcher m = OPTION.matcher(grammar);
        while (m.find()) {
            options.add(new String[] { m.group(1), m.group(2).trim() });
            longest = Math.max(longest, m.group(2).trim().split("\\s+").length);
        }
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long audioMillis = 0;
        long started = System.currentTimeMillis();
        rtp.setSoTimeout(Math.max(noInputTimeout, 1));
        while (pending.get() == id) {
            try {
                rtp.receive(packet);
            } catch (SocketTimeoutException e) {
                break;
            }
            if (packet.getLength() <= 12) continue;
            if (audioMillis == 0) {
                send(out, "START-OF-INPUT " + id + " IN-PROGRESS", headers, null);
                rtp.setSoTimeout(1000);
            }
            // Each payload frame is one length byte then the frame's bytes: 20 ms of audio.
            for (int at = 12; at < packet.getLength(); at += 1 + (buffer[at] & 0xff)) audioMillis += 20;
            if (audioMillis >= longest * 400L + 500 || System.currentTimeMillis() - started > recognitionTimeout) break;
        }
        if (!pending.compareAndSet(id, -1)) return;
        if (audioMillis == 0) {
            send(out, "RECOGNITION-COMPLETE " + id + " COMPLETE", headers + "Completion-Cause: 002 no-input-timeout\r\n", null);
            return;
        }
        if (options.isEmpty()) {
            send(out, "RECOGNITION-COMPLETE " + id + " COMPLETE", headers + "Completion-Cause: 001 no-match\r\n", null);
            return;
        }
        String[] best = null;
        long bestGap = Long.MAX_VALUE;
        for (String[] option : options) {
            long gap = Math.abs(option[1].split("\\s+").length * 400L - audioMillis);
            if (gap < bestGap) {
                bestGap = gap;
                best = option;
            }
        }
        long spoken = best[1].split("\\s+").length * 400L;
        int grade = (int) Math.max(1, 4 - Math.round(4.0 * bestGap / Math.max(spoken, audioMillis)));
        StringBuilder nlsml = new StringBuilder("<?xml version=\"1.0\"?>\r\n<result grammar=\"session:rec123@asrrep.example\">\r\n"
                + "<interpretation grammar=\".SENTENCE\" confidence=\"" + (grade * 20 + 10) + ".0" + grade + "\">\r\n"
                + "<instance>" + best[1] + "</instance>\r\n");
        for (String word : best[1].split("\\s+")) {
            nlsml.append("<input mode=\"speech\" confidence=\"").append(grade * 20 + 10).append(".0").append(grade)
                    .append("\">").append(word).append("</input>\r\n");
        }
        nlsml.append("</interpretation>\r\n</result>\r\n");
        send(out, "RECOGNITION-COMPLETE " + id + " COMPLETE", headers + "Completion-Cause: 000 success\r\n", nlsml.toString());
    }
}
