package helper;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts card fields with the payment server's RSA public key.
 */
public class RsaHelper {

    /**
     * Reads the Base64 text of an X.509 (SubjectPublicKeyInfo) DER key. Text that is not valid
     * Base64 is reported as an IOException.
     */
    public static PublicKey loadPublicKey(String public_key) throws GeneralSecurityException, IOException {
        byte[] key_bytes;
        try {
            key_bytes = Base64.decode(public_key, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("RSA public key is not valid Base64", e);
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key_bytes));
    }

    public byte[] RSAEncrypt(String plain, PublicKey public_key) throws GeneralSecurityException {
        // PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11, for
        // example 245 bytes with a 2048-bit key. Longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, public_key);
        // Encoding as UTF-8 gives the same bytes whatever the device's default charset is.
        return cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
    }
}
