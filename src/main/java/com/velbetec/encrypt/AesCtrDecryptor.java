package com.velbetec.encrypt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Media stored as "<name>" + CipherFactory.ENCRYPTED_SUFFIX: the plain file's
 * bytes encrypted with AES-128 in CTR mode, no header and no padding, so the
 * stored file has the plain file's length. The key is MEDIA_KEY; the initial
 * counter block is the MD5 digest of the plain file's name (e.g. "intro.mp4")
 * in UTF-8, so every file of a unit has its own key stream.
 */
public class AesCtrDecryptor implements Decryptor {

    private static final byte[] MEDIA_KEY = {
        (byte) 0x34, (byte) 0x2E, (byte) 0xd0, (byte) 0x5B, (byte) 0xc0, (byte) 0x69, (byte) 0xd5, (byte) 0x6a,
        (byte) 0x98, (byte) 0x3E, (byte) 0x50, (byte) 0x9d, (byte) 0x87, (byte) 0x2d, (byte) 0xa3, (byte) 0x6B
    };

    private Cipher cipher;

    @Override
    public File decrypt(File requestedFile) {
        try {
            // MD5 gives 16 bytes, exactly the AES block size that CTR needs as its counter block.
            // Only the name is hashed, so moving the file keeps its key stream but renaming it
            // does not.
            byte[] counter = MessageDigest.getInstance("MD5")
                .digest(requestedFile.getName().getBytes(StandardCharsets.UTF_8));
            // A fresh cipher on each decrypt call starts the counter at the first byte. Calling
            // update before decrypt throws NullPointerException.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MEDIA_KEY, "AES"), new IvParameterSpec(counter));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return new File(requestedFile.getPath() + CipherFactory.ENCRYPTED_SUFFIX);
    }

    @Override
    public void update(byte[] buffer, int offset, int count) {
        try {
            // Decrypting in place works because CTR output is as long as its input. Each call
            // continues the key stream, so chunks must come in file order.
            cipher.update(buffer, offset, count, buffer, offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
