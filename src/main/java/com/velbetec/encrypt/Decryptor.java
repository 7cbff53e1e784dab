package com.velbetec.encrypt;

import java.io.File;

/*
 * Turns a stored media file back into its plain bytes while it is streamed:
 * decrypt names the file on disk that holds the requested media and readies
 * the decryption, then update decrypts each chunk read from that file in place,
 * in order from its first byte.
 */
public interface Decryptor {

    /**
     * Returns the file to open; the requested file itself need not exist.
     */
    File decrypt(File requestedFile);

    void update(byte[] buffer, int offset, int count);
}
