/*
 * Starts a loopback-only HTTP file server on construction and rewrites file Uris into URLs on it.
 * The constructor binds a socket on a system-chosen port, builds a URL template holding that port,
 * and starts a ConnectionAcceptor thread that hands each connection to a FileStreamHandler.
 * toProxyUri fills the template with a file path, which the handler reads back from the request
 * line.
 */
package app.fileserver;

import android.net.Uri;

import app.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class LocalFileServer {
    private final ConnectionAcceptor server;
    private final String baseUrl;

    public LocalFileServer(File root) throws IOException {
        String encryptedFilesServerAddress = "127.0.0.1";
        // Port 0 lets the system pick a free port; the backlog is 3 and the socket accepts only
        // loopback connections.
        ServerSocket serverSocket = new ServerSocket(0, 3,
            InetAddress.getByName(encryptedFilesServerAddress));
        serverSocket.setReuseAddress(true);
        int encryptedFilesServerPort = serverSocket.getLocalPort();

        baseUrl = String.format("http://%s:%d%s", encryptedFilesServerAddress,
            encryptedFilesServerPort, "%s");

        Logger.debug("SP_ST FSvr", "Starting local encrypted file server on local address %s on port %d. Template is '%s'",
            encryptedFilesServerAddress,
            encryptedFilesServerPort,
            baseUrl);

        this.server = new ConnectionAcceptor(serverSocket, root);
        this.server.start();
    }

    /*
     * Converts a file Uri whose path does not exist locally into a Uri
     * pointing to this server. Any other Uri, or null, is returned unchanged.
     */
    public Uri toProxyUri(Uri sourceUri) {
        if(
            sourceUri != null &&
            sourceUri.getScheme() != null &&
            sourceUri.getScheme().equalsIgnoreCase("file") &&
            !new File(sourceUri.getPath()).exists()
        )
            return Uri.parse(String.format(baseUrl, sourceUri.getPath()));
        else
            return sourceUri;
    }
}
