/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jkiss.dbeaver.runtime.encode.ContentEncrypter;

/**
 * Decrypts secured values in the scheme of ContentEncrypter.
 */
public class DefaultValueEncryptor {

    private final SecretKey secretKey;

    public DefaultValueEncryptor(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * An AES key of the password's UTF-8 bytes, cut or padded with zeros to 16 bytes.
     */
    public static SecretKey makeSecretKeyFromPassword(String password) {
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(Arrays.copyOf(bytes, 16), "AES");
    }

    public String decryptValue(byte[] value) throws GeneralSecurityException {
        return new ContentEncrypter(secretKey).decrypt(value);
    }
}
