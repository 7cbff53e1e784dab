package com.velbetec.encrypt;

import java.io.File;

/*
 * Picks the decryptor for a requested media file. A unit's media is stored
 * either plain under its own name, or encrypted next to it as
 * "<name>" + ENCRYPTED_SUFFIX (see AesCtrDecryptor for the format).
 */
public class CipherFactory {

    public static final String ENCRYPTED_SUFFIX = ".enc";

    public static Decryptor create(File requestedFile) {
        // When both files exist the encrypted copy wins; the check is made once, when the
        // decryptor is created.
        if (new File(requestedFile.getPath() + ENCRYPTED_SUFFIX).exists())
            return new AesCtrDecryptor();
        return new PlainDecryptor();
    }
}
