/*
 * Tests the MRCP client's RECOGNIZE exchange against a local TCP peer. The peer reads one request
 * header, takes its request id and writes back a fixed series of messages. What the peer sends
 * decides the outcome: a success completion with an NLSML body, a no-match completion, or a reply
 * cut short with the connection closed. The listener stores the progress target and the
 * start-of-speech flag in fields, so the success test checks them after recognize() returns.
 */
package com.velbetec.speechtrainer.mrcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;
import com.velbetec.speechtrainer.sip.SipSessionInformation;
import com.velbetec.speechtrainer.transport.DummyTransport;
import com.velbetec.speechtrainer.transport.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RECOGNIZE round trips: the MRCP events and the recognition result the client makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MrcpClientTest {

    /**
     * Candidate sentences with indexes 0 and 1. The success case names index 1, and the expected
     * word texts come from that sentence's own spelling.
     */
    private static final Sentence[] SENTENCES = {
            new Sentence("Good morning!", 0), new Sentence("I'd like a cup of tea, please.", 1) };

    private ServerSocket server;
    private Transport progressTarget;
    private boolean speechStarted;

    @After
    public void close() throws IOException {
        server.close();
    }

    @Test
    public void completeResultNamesSentenceAndWordScores() throws Exception {
        String nlsml = "<?xml version=\"1.0\"?><result><interpretation grammar=\".SENTENCE\" confidence=\"61.03\">"
                + "<instance>id like a cup of tea please</instance>"
                + words("id", 4, "like", 3, "a", 3, "cup", 2, "of", 3, "tea", 1, "please", 4)
                + "</interpretation></result>";
        MrcpClient client = client("COMPLETE 000 success", nlsml);

        RecognitionResult result = client.recognize(SENTENCES);

        SuccessResult success = (SuccessResult) result;
        assertEquals(1, success.getIndex());
        assertEquals(3, success.getScore());
        RecognizedWord[] words = success.getWords();
        assertEquals(7, words.length);
        assertEquals("I'd", words[0].text);
        assertEquals(4, words[0].grade);
        assertEquals("tea,", words[5].text);
        assertEquals(1, words[5].grade);
        assertTrue(speechStarted);
        assertTrue(progressTarget instanceof DummyTransport);
    }

    @Test
    public void noMatchCompletionIsAnError() throws Exception {
        MrcpClient client = client("COMPLETE 001 no-match", null);

        RecognitionResult result = client.recognize(SENTENCES);

        assertSame(ErrorResult.class, result.getClass());
    }

    @Test
    public void connectionClosedInsideTheResultIsAnIoError() throws Exception {
        String nlsml = "<?xml version=\"1.0\"?><result><interpretation grammar=\".SENTENCE\" confidence=\"61.03\">"
                + "<instance>good morning</instance></interpretation></result>";
        // Dropping the last 20 characters ends the reply inside the NLSML body, short of its
        // Content-Length.
        MrcpClient client = client("COMPLETE 000 success", nlsml, 20);

        assertThrows(IOException.class, () -> client.recognize(SENTENCES));
    }

    private static String words(Object... wordsAndGrades) {
        StringBuilder sb = new StringBuilder();
        // Arguments come in word/grade pairs, and the grade is placed inside the confidence's
        // decimals. For example, ("id", 4) gives <input mode="speech"
        // confidence="50.041">id</input>.
        for (int i = 0; i < wordsAndGrades.length; i += 2) {
            sb.append("<input mode=\"speech\" confidence=\"50.0").append(wordsAndGrades[i + 1]).append("1\">")
                    .append(wordsAndGrades[i]).append("</input>");
        }
        return sb.toString();
    }

    /** A client on a peer that answers RECOGNIZE with a stale reply, IN-PROGRESS, START-OF-INPUT, then the end given. */
    private MrcpClient client(String completion, String body) throws IOException {
        return client(completion, body, 0);
    }

    /** As above; the peer leaves off the last bytes given and closes the connection. */
    private MrcpClient client(String completion, String body, int cut) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(() -> {
            try {
                // Accepts connections until close() in the @After shuts the server socket, which
                // makes accept() throw and ends the loop. Each connection is answered on its own
                // daemon thread, so none of these threads keeps the JVM alive.
                while (true) {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> answer(s, completion, body, cut));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
            }
        });
        peer.setDaemon(true);
        peer.start();
        SipSessionInformation session = new SipSessionInformation("127.0.0.1", 5060, "127.0.0.1", 5060);
        session.setMrcpServer("127.0.0.1", server.getLocalPort());
        session.setChannelId("32AECB23433801@speechrecog");
        // The success test expects onProgress to hand over a DummyTransport, the type passed in
        // here.
        MrcpClient client = new MrcpClient(session, new DummyTransport(InetAddress.getByName("127.0.0.1"), 6000));
        client.setListener(new MrcpClient.MrcpListener() {
            @Override
            public void onProgress(Transport target) {
                progressTarget = target;
            }

            @Override
            public void onSpeechStart() {
                speechStarted = true;
            }
        });
        return client;
    }

    private static void answer(Socket socket, String completion, String body, int cut) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder header = new StringBuilder();
            int c;
            // Reads byte by byte up to the blank line that ends the request header; if the stream
            // ends first, nothing is sent.
            while (!header.toString().endsWith("\r\n\r\n")) {
                if ((c = in.read()) < 0) return;
                header.append((char) c);
            }
            // The replies reuse the request's id. A header with no RECOGNIZE id gets no reply.
            Matcher m = Pattern.compile("RECOGNIZE (\\d+)").matcher(header);
            if (!m.find()) return;
            int id = Integer.parseInt(m.group(1));
            // Splits once at the first space. "COMPLETE 001 no-match" gives request state COMPLETE
            // and Completion-Cause "001 no-match".
            String[] end = completion.split(" ", 2);
            // The first message is a COMPLETE response for id + 1, a different request. Then come
            // IN-PROGRESS and START-OF-INPUT for this id, then RECOGNITION-COMPLETE with the cause
            // and an optional body. The message-length fields 70, 80 and 90 are fixed numbers, not
            // counted from the text.
            String reply = "MRCP/2.0 70 " + (id + 1) + " 200 COMPLETE\r\nChannel-Identifier: x\r\n\r\n"
                    + "MRCP/2.0 70 " + id + " 200 IN-PROGRESS\r\nChannel-Identifier: x\r\n\r\n"
                    + "MRCP/2.0 80 START-OF-INPUT " + id + " IN-PROGRESS\r\nChannel-Identifier: x\r\n\r\n"
                    + "MRCP/2.0 90 RECOGNITION-COMPLETE " + id + " " + end[0] + "\r\nChannel-Identifier: x\r\n"
                    + "Completion-Cause: " + end[1] + "\r\n"
                    + (body == null ? "\r\n" : "Content-Type: application/nlsml+xml\r\nContent-Length: "
                    + body.length() + "\r\n\r\n" + body);
            // The reply loses cut characters from its end. With cut 0 the whole reply is sent and
            // the socket stays open.
            socket.getOutputStream().write(reply.substring(0, reply.length() - cut).getBytes());
            socket.getOutputStream().flush();
            // Closing after a shortened reply makes the client reach end of stream in the middle
            // of the body, which the last test expects to surface as an IOException.
            if (cut > 0)
                socket.close();
        } catch (IOException ignored) {
        }
    }
}
