package app.fileserver;

import app.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * Accepts connections on the given server socket and hands each one
 * to its own FileStreamHandler thread. The call to accept blocks,
 * but this runs on its own thread.
 */
class ConnectionAcceptor extends Thread {
    private final ServerSocket serverSocket;
    private final File root;
    private boolean running = true;

    public ConnectionAcceptor(ServerSocket serverSocket, File root) {
        this.serverSocket = serverSocket;
        this.root = root;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                Logger.debug("SP_ST FSThread", "Waiting for Encrypted File request...");
                Socket socket = serverSocket.accept();
                Logger.debug("SP_ST FSThread", "Got a request from '%s'!", socket.getRemoteSocketAddress().toString());
                FileStreamHandler handler = new FileStreamHandler(socket, root);
                handler.start();
            } catch (IOException e) {
                e.printStackTrace();
                try { Thread.sleep(1500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
