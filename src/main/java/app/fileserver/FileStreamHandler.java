/*
 * Serves files over a minimal HTTP/1.1 exchange on one accepted socket. run sets a read timeout,
 * then repeatedly calls readRequest, which parses the buffered request and rejects paths outside
 * the root folder. For each accepted request, prepareDecryption sets the shared decryptor field
 * and returns the decrypted file, a header is built from placeholders and sent, and for GET
 * streamFile copies that file to the socket. Because streamFile reads the decryptor field, it must
 * follow prepareDecryption. The loop ends when readRequest returns null, after which the socket is
 * closed following a linger setting and a short pause.
 */
package app.fileserver;

import android.text.TextUtils;

import app.logging.Logger;

import com.velbetec.encrypt.CipherFactory;
import com.velbetec.encrypt.Decryptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Handles one local connection: answers GET and HEAD requests for a file path
 * inside the served folder with the decrypted file.
 */
public class FileStreamHandler extends Thread {
    private final static String TAG = "SP_ST FSvrHndlr";
    /**
     * The path group backtracks to the last whitespace before the version, so "GET /a b.mp4
     * HTTP/1.1" yields "/a b.mp4".
     */
    private final static Pattern GET_PATTERN = Pattern.compile("GET\\s+(.+)\\s+HTTP/\\d+.\\d+");
    private final static Pattern HEAD_PATTERN = Pattern.compile("HEAD\\s+(.+)\\s+HTTP/\\d+.\\d+");

    private static class StreamRequest {
        public final boolean headOnly;
        public final File file;

        public StreamRequest(boolean headOnly, File file) {
            this.headOnly = headOnly;
            this.file = file;
        }
    }

    private final Socket socket;
    private final File root;
    /**
     * Replaced by prepareDecryption on each request and read by streamFile for the same request.
     */
    private Decryptor decryptor;

    public FileStreamHandler(Socket socket, File root) {
        this.socket = socket;
        this.root = root;
    }

    /**
     * Reads lines while more bytes are buffered and keeps the last GET or HEAD found. With root
     * /data/media, a request for /data/media/../x.mp4 canonicalises to /data/x.mp4 and yields
     * null; the appended separator also yields null for a sibling such as /data/media2/x.mp4.
     */
    private StreamRequest readRequest(InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        StreamRequest parsedStreamRequest = null;

        // The first line is waited for: a request that arrives after the connection is accepted
        // is read, not taken for a closed connection.
        do {
            // readLine returns null once the peer closes; TextUtils.isEmpty treats that like a
            // blank line, the available() check is then zero, and null is returned.
            String temp = dataIn.readLine();
            Logger.debug(TAG, "Got HTTP request: '%s'", temp);

            // continue in a do-while jumps to the condition, so blank lines are skipped only while
            // more bytes are buffered.
            if (TextUtils.isEmpty(temp))
                continue;

            Matcher matcher = GET_PATTERN.matcher(temp);
            if (matcher.find()) {
                String filename = matcher.group(1);
                Logger.info(TAG, "Got a request to stream '%s'. Loading file.", filename);
                // A later matching line overwrites an earlier one, so with several requests
                // buffered only the last is answered.
                parsedStreamRequest = new StreamRequest(false, new File(filename));
            } else {
                matcher = HEAD_PATTERN.matcher(temp);
                if (matcher.find()) {
                    String filename = matcher.group(1);
                    Logger.info(TAG, "Got a request to HEAD '%s'. Loading file.", filename);
                    parsedStreamRequest = new StreamRequest(true, new File(filename));
                }
            }
        } while (dataIn.available() > 0);
        // Only files inside the served folder are answered; any other path ends the connection.
        if (parsedStreamRequest != null && !parsedStreamRequest.file.getCanonicalPath()
                .startsWith(root.getCanonicalPath() + File.separator))
            return null;
        return parsedStreamRequest;
    }

    /**
     * The decryptor is chosen for the given file, and the file it returns supplies the length,
     * date and name used in the response header.
     */
    private File prepareDecryption(File encryptedFile) {
        decryptor = CipherFactory.create(encryptedFile);
        File decryptedFile = decryptor.decrypt(encryptedFile);

        Logger.debug(TAG, "Will use %s for decrypting file %s",
            decryptor.getClass().getName(), decryptedFile.getAbsoluteFile().toString());

        return decryptedFile;
    }

    private CharSequence formatHttpDate(long timeMillis) {
        return new Date(timeMillis).toGMTString();
    }

    private void streamFile(OutputStream sockOut, InputStream fileIn) throws IOException {
        try {
            final int bufferSize = 4 * 1024;
            byte[] buffer = new byte[bufferSize];
            int count = 0;
            int total_sent = 0;

            // Reads until read returns -1; each chunk is passed to decryptor.update before the
            // same bytes are written and flushed.
            while ((count = fileIn.read(buffer, 0, buffer.length)) > 0) {
                decryptor.update(buffer, 0, count);
                sockOut.write(buffer, 0, count);
                sockOut.flush();
                total_sent += count;
                Logger.debug(TAG, "Sent " + count + " total " + total_sent);
            }

            Logger.debug(TAG, "File stream. Sent " + total_sent);
        } finally {
            // The file stream is closed even when a socket write throws.
            fileIn.close();
        }
    }

    private void sendHeader(OutputStream out, byte[] header) throws IOException {
        out.write(header, 0, header.length);
        out.flush();

        Logger.debug(TAG, "Header sent");
    }

    private String getMimeType(File streamedFile) {
        String mimeType;
        String lowercase = streamedFile.getName().toLowerCase();

        // contains rather than endsWith, so "clip.mp4.part" still maps to video/mp4.
        if (lowercase.contains(".mp4")) {
            mimeType = "video/mp4";
        } else if (lowercase.contains(".3gp")) {
            mimeType = "video/3gpp";
        } else if (lowercase.contains(".mp3")) {
            mimeType = "audio/mpeg";
        } else if (lowercase.contains(".png")) {
            mimeType = "image/png";
        } else if (lowercase.contains(".jpg")) {
            mimeType = "image/jpeg";
        } else {
            // The fallback uses the text after the last dot: "movie.mkv" gives video/mkv; a name
            // without a dot gives lastIndexOf -1, so the whole name follows "video/".
            mimeType = "video/" +
                streamedFile.getName().substring(lowercase.lastIndexOf('.') + 1);
        }
        return mimeType;
    }

    @Override
    public void run() {
        super.run();

        File decryptedFile = null;
        StreamRequest request = null;

        try {
            // A read blocked longer than 20 s throws SocketTimeoutException, an IOException, which
            // leaves the loop through the catch below.
            socket.setSoTimeout(20000); //read timeout in ms
            // Several requests can be served on one connection, matching the Keep-Alive header; a
            // null from readRequest, from a closed peer or a path outside root, ends it.
            while ((request = readRequest(socket.getInputStream())) != null) {
                decryptedFile = prepareDecryption(request.file);

                String responseHeader =
                    "HTTP/1.1 200 OK\r\n" +
                    "Date: %current_date%\r\n" +
                    "Server: LocalMedia_File_Server_v1.0\r\n" +
                    "Last-Modified: %creation_date%\r\n" +
                    "ETag: \"%media_file_guid%\"\r\n" +
                    "Accept-Ranges: bytes\r\n" +
                    "%content_header_line%" + // left empty for HEAD requests
                    "Keep-Alive: timeout=5, max=100\r\n" +
                    "Connection: Keep-Alive\r\n" +
                    "Content-Type: %content_type%\r\n\r\n";

                // A fresh random UUID is the ETag of every response, so the tag differs between a
                // HEAD and a following GET for the same file.
                responseHeader = responseHeader
                    .replace("%creation_date%", formatHttpDate(decryptedFile.lastModified()))
                    .replace("%current_date%", formatHttpDate(System.currentTimeMillis()))
                    .replace("%content_type%", getMimeType(decryptedFile))
                    .replace("%media_file_guid%", UUID.randomUUID().toString());

                // HEAD responses carry no Content-Length and no body.
                if (request.headOnly) {
                    responseHeader = responseHeader.replace("%content_header_line%", "");
                } else {
                    responseHeader = responseHeader
                        .replace("%content_header_line%", "Content-Length: %media_file_length%\r\n")
                        .replace("%media_file_length%", Long.toString(decryptedFile.length()));
                }

                Logger.debug(TAG, "About to send HTTP response:\n" + responseHeader);

                sendHeader(socket.getOutputStream(), responseHeader.getBytes());

                if (!request.headOnly) {
                    InputStream is = new FileInputStream(decryptedFile);
                    streamFile(socket.getOutputStream(), is);
                }
            }

            Logger.debug(TAG, "Other side closed the connection!");
        } catch (IOException e) {
            Logger.logException(TAG, e);
        } finally {
            try {
                // request is non-null here only when an exception interrupted a request; after the
                // loop ends normally it is null.
                if (request != null) {
                    Logger.debug(TAG, "Closing connection for %s", decryptedFile.getAbsoluteFile().toString());
                } else
                    Logger.warning(TAG, "No file to stream! Exiting!");

                // With linger on, close blocks up to 10 s while unsent data is delivered.
                socket.setSoLinger(true, 10000);

                Thread.sleep(1500);

                socket.close();
            } catch (IOException | InterruptedException e) {
                Logger.logException(TAG, e);
            }
        }
    }
}
