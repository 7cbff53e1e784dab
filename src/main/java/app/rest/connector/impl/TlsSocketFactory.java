/*
 * Supplies TLS sockets to the Apache HTTP client's connection scheme layer, both as fresh sockets
 * and as TLS layered over an existing connection. All sockets come from one SSLContext that is
 * created on first use and then reused. Connecting and layering both check the server certificate
 * against the requested host name with browser-compatible rules before returning the socket, and a
 * failed check closes the socket and rethrows. Equality is by exact class, so any two instances
 * compare equal.
 */
package app.rest.connector.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class TlsSocketFactory implements SocketFactory, LayeredSocketFactory {

    private SSLContext sslContext = null;

    private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

    /**
     * The socket is closed before the verification failure is rethrown so a rejected connection is
     * not left open; an error while closing is ignored so the original failure is what propagates.
     */
    private static void verifyHost(SSLSocket sslSocket, String host) throws IOException {
        try {
            HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException e) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    /**
     * Any exception from getInstance or init is rethrown as an IOException carrying only its
     * message, matching the IOException signatures of the socket methods.
     */
    private static SSLContext createSslContext() throws IOException {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate validation
            context.init(null, null, null);
        } catch (Exception e) {// GeneralSecurityException
            throw new IOException(e.getMessage());
        }
        return context;
    }

    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // The connect timeout limits only the connect call; the socket timeout is set after
        // connecting so it governs the later reads.
        int cto = HttpConnectionParams.getConnectionTimeout(params);
        int so = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A caller-supplied socket must be an SSLSocket or the cast throws ClassCastException.
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binds locally only when an address or a positive port was requested; a negative port
        // given with an address becomes 0 so the system picks the port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslSocket.bind(isa);
        }

        sslSocket.connect(remoteAddress, cto);
        sslSocket.setSoTimeout(so);
        verifyHost(sslSocket, host);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket this factory produces is TLS, so the argument is not inspected.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already-connected socket for the given host; autoClose decides
        // whether closing the TLS socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHost(sslSocket, host);
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches the class-based hash code below; a subclass instance compares unequal because
        // the class must match exactly.
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }
}
