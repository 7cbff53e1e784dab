package com.velbetec.encrypt;

import java.io.File;

/*
 * For media stored plain: the requested file is streamed as it is.
 */
public class PlainDecryptor implements Decryptor {

    @Override
    public File decrypt(File requestedFile) {
        return requestedFile;
    }

    /**
     * Plain bytes need no change, so chunks are left as read.
     */
    @Override
    public void update(byte[] buffer, int offset, int count) {
    }
}
