// Stand-in for the payment SDK's key encoder: encrypts a one-time key with the service's RSA public key (Base64 X.509).
package app.auth;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

class KeyEncoder {

    private final String key;

    KeyEncoder(String key) {
        this.key = key;
    }

    String encode(byte[] keyBytes) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(keyBytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot encrypt with the signing key", e);
        }
    }
}
