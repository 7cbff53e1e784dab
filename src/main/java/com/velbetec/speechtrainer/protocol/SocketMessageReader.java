/*
 * Reads one server message from a socket in two steps. readHeader consumes bytes up to and
 * including the blank line \r\n\r\n. readBody then reads exactly the number of bytes the caller
 * passes in. Both throw IOException when the stream ends early.
 */
package com.velbetec.speechtrainer.protocol;

import app.logging.Logger;

import java.io.IOException;
import java.net.Socket;

/**
 * Class used to parse received messages from a socket connection.
 */
public class SocketMessageReader {

	public static String readHeader(Socket socket) throws IOException {

        // Tracks how much of the \r\n\r\n terminator has been seen; any unexpected character drops
        // back to the start.
        ReaderState state = ReaderState.LookingForFirstSlashR;

        StringBuilder tcpHeaderBuilder = new StringBuilder();
        for(;;) {
            int c = socket.getInputStream().read();
            // read returns -1 at end of stream; a zero byte is also rejected here.
            if (c<=0) {
                Logger.error("SP_ST StreamReceiver", "TCP Header error: " + tcpHeaderBuilder.toString());
                throw new IOException("End of stream before end of server message!");
            }

            // Each byte becomes one char directly, so bytes above 127 map to Latin-1 characters.
            char inChar = (char)c;
            tcpHeaderBuilder.append(inChar);

            switch (state) {
                case LookingForFirstSlashR:
                    if (inChar=='\r') {
                        state = ReaderState.SawFirstSlashR;
                    }
                    break;
                case SawFirstSlashR:
                    if (inChar=='\n') {
                        state = ReaderState.SawFirstSlashR_And_FirstSlashN;
                    }
                    else {
                        state = ReaderState.LookingForFirstSlashR;
                    }
                    break;
                case SawFirstSlashR_And_FirstSlashN:
                    if (inChar=='\r') {
                        state = ReaderState.SawFirstSlashR_And_FirstSlashN_And_SecondSlashR;
                    }
                    else {
                        state = ReaderState.LookingForFirstSlashR;
                    }
                    break;
                case SawFirstSlashR_And_FirstSlashN_And_SecondSlashR:
                    if (inChar=='\n') {
                        state = ReaderState.Done;
                    }
                    else {
                        state = ReaderState.LookingForFirstSlashR;
                    }
                    break;
            }

            // Done?
            if (state==ReaderState.Done) {
                // The returned header includes the terminating \r\n\r\n.
                return tcpHeaderBuilder.toString();
            }
        }
	}

    public static String readBody(Socket socket, int messageSize) throws IOException {
        byte[] buf = new byte[messageSize];

        int offset = 0;

        // read may return fewer bytes than asked, so the loop keeps filling from offset. With
        // messageSize 0 the single read asks for 0 bytes, offset stays 0 and the empty string is
        // returned.
        do {
            int read = socket.getInputStream().read(buf, offset, messageSize - offset);
            if (read < 0) {
                throw new IOException("End of stream before end of server message!");
            }
            offset += read;
        }
        while (offset != messageSize);

        // Decodes with the platform default charset.
        return new String(buf);
    }

    enum ReaderState {
        LookingForFirstSlashR,
        SawFirstSlashR,
        SawFirstSlashR_And_FirstSlashN,
        SawFirstSlashR_And_FirstSlashN_And_SecondSlashR,
        Done
    }
}
