package com.velbetec.speechtrainer.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.mrcp.Recognizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client's handling of the SIP answers to its INVITE: 2xx with SDP, 3xx redirect, 4xx, 5xx.
 */
@RunWith(RobolectricTestRunner.class)
public class SipClientTest {

    /**
     * Every peer started by the running test, kept so closePeers can release its server socket and
     * wait for its thread.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void signIn() {
        // The LMS session that carries the recognizer's key and signature.
        TrainerApplication.getSpeechEngine().register("session1", "key1", "sig1");
    }

    @After
    public void closePeers() throws Exception {
        // Closing the server socket makes accept() in Peer.run throw, which ends that thread, and
        // join waits for it, so the port can be bound again by the next test.
        for (Peer peer : peers) {
            peer.server.close();
            peer.join();
        }
    }

    @Test
    public void redirectThen2xxConnectsMrcpAtSdpPort() throws Exception {
        // A bare server socket on a free port acts as the MRCP server. Its port goes into the SDP
        // of the 200 answer, so a successful accept shows the client used the m=application port
        // from the SDP.
        ServerSocket mrcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The redirect target writes a provisional 100 and the final 200 together as its answer to
        // an INVITE.
        Peer target = peer(0, "SIP/2.0 100 Trying\r\n\r\n" + ok(mrcp.getLocalPort()));
        // The peer on the configured SIP port only redirects, naming the target's port in Contact,
        // so the client has to send a second INVITE to the target.
        peer(TrainerApplication.getSettings().getSipServerPort(), "SIP/2.0 302 Moved Temporarily\r\n"
                + "Contact: <sip:127.0.0.1:" + target.server.getLocalPort() + ">\r\nContent-Length: 0\r\n\r\n");

        Connector connector = SipConnectorFactory.create();
        Recognizer recognizer = connector.connect();

        assertTrue(recognizer instanceof MrcpClient);
        // Without a timeout accept would block forever if the client never connected; with 5000 ms
        // it throws instead and the test fails.
        mrcp.setSoTimeout(5000);
        assertNotNull(mrcp.accept());
        recognizer.close();
        connector.close();
        mrcp.close();
        // The request URI of the target's INVITE must be the Contact address from the 302, which
        // shows the redirect was followed.
        assertTrue(target.requests().startsWith("INVITE sip:127.0.0.1:" + target.server.getLocalPort()));
        // The ACK and the BYE carry the To tag of the 200 answer.
        assertTrue(target.requests().contains("ACK sip:127.0.0.1:" + target.server.getLocalPort()));
        // (?s) lets .* cross line breaks, so the pattern finds a BYE anywhere in the recorded
        // stream followed later by the srv42 tag from ok().
        assertTrue(target.requests().matches("(?s).*BYE .*tag=srv42.*"));
    }

    @Test
    public void provisionalRepliesDoNotResetTheRedirectLimit() throws Exception {
        int port = TrainerApplication.getSettings().getSipServerPort();
        // The peer redirects to its own port, so every new INVITE reaches the same peer and gets
        // 100 then 302 again. Only the client's redirect limit can end this, and the test expects
        // that limit to count correctly even though a 100 comes before each 302.
        peer(port, "SIP/2.0 100 Trying\r\n\r\nSIP/2.0 302 Moved Temporarily\r\n"
                + "Contact: <sip:127.0.0.1:" + port + ">\r\nContent-Length: 0\r\n\r\n");
        try {
            SipConnectorFactory.create().connect();
            // Reached only if connect returns normally, which this answer must not allow.
            fail();
        } catch (SocketException expected) {
            assertEquals("Got too many redirections requests!", expected.getMessage());
        }
    }

    @Test
    public void answer4xxIsRefusedAsNotAuthorized() throws Exception {
        // A 403 final answer must come out of connect as a SecurityException, with no message
        // checked.
        peer(TrainerApplication.getSettings().getSipServerPort(), "SIP/2.0 403 Forbidden\r\nContent-Length: 0\r\n\r\n");
        try {
            SipConnectorFactory.create().connect();
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void answer5xxIsServerUnavailable() throws Exception {
        // A 503 must come out as an IOException with the exact message checked below.
        peer(TrainerApplication.getSettings().getSipServerPort(), "SIP/2.0 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n");
        try {
            SipConnectorFactory.create().connect();
            fail();
        } catch (IOException expected) {
            assertEquals("Server is unavailable!", expected.getMessage());
        }
    }

    /**
     * Builds a 200 OK whose SDP gives the MRCP port on m=application and a speechrecog channel.
     * Content-Length is sdp.length(), which matches the byte count because the SDP is all ASCII.
     * The To tag srv42 is the one later expected in the BYE.
     */
    private static String ok(int mrcpPort) {
        String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=application " + mrcpPort + " TCP/MRCPv2 1\r\n"
                + "a=channel:32AECB23433801@speechrecog\r\nm=audio 6000 RTP/AVP 0\r\n";
        return "SIP/2.0 200 OK\r\nTo: <sip:127.0.0.1:5060>;tag=srv42\r\nContent-Type: application/sdp\r\n"
                + "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp;
    }

    /** A SIP peer that answers each INVITE with the given text and keeps what it was sent. */
    private Peer peer(int port, String inviteAnswer) throws IOException {
        // Port 0 gets a free port, read back through server.getLocalPort(); the backlog is 5.
        Peer peer = new Peer(new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1")), inviteAnswer);
        peers.add(peer);
        peer.start();
        return peer;
    }

    /**
     * Accepts connections until its server socket is closed and serves each one on its own daemon
     * thread, so a connection that stays open does not block the next. The accept thread is a
     * daemon too, so a stuck peer cannot keep the JVM alive.
     */
    private static class Peer extends Thread {
        final ServerSocket server;
        final String inviteAnswer;
        /**
         * A StringBuffer, which is synchronized, because the serving threads append to it while
         * the test thread reads it through requests().
         */
        private final StringBuffer received = new StringBuffer();

        Peer(ServerSocket server, String inviteAnswer) {
            this.server = server;
            this.inviteAnswer = inviteAnswer;
            setDaemon(true);
        }

        String requests() {
            return received.toString();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    final Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
            }
        }

        /**
         * Reads one char per byte until a blank line ends a header block, then records the headers
         * and answers. An INVITE gets inviteAnswer after its body is read, an ACK gets nothing,
         * and any other request, such as BYE, gets a bare 200 OK. The loop ends when the client
         * closes its side and read returns -1, or on an I/O error.
         */
        private void serve(Socket s) {
            try (Socket socket = s) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                StringBuilder message = new StringBuilder();
                int c;
                while ((c = in.read()) >= 0) {
                    message.append((char) c);
                    if (message.toString().endsWith("\r\n\r\n")) {
                        String request = message.toString();
                        received.append(request);
                        message.setLength(0);
                        if (request.startsWith("INVITE")) {
                            // Takes the Content-Length digits so the body can be read and dropped:
                            // with Content-Length: 142, readNBytes consumes 142 bytes. The body
                            // never enters the recorded text, and the next header scan starts at
                            // the following request.
                            String length = request.replaceAll("(?s).*Content-Length: (\\d+).*", "$1");
                            in.readNBytes(Integer.parseInt(length.trim()));
                            out.write(inviteAnswer.getBytes());
                        } else if (!request.startsWith("ACK")) {
                            // ACK is never answered, because SIP sends no response to an ACK.
                            out.write("SIP/2.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                        }
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }
}
