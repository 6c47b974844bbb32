/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.runtime.encode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Secured content: AES/GCM/NoPadding, the 12-byte IV first, then the cipher text with its
 * 128-bit tag. A wrong key fails the tag check.
 */
public class ContentEncrypter {

    public static final String CIPHER_NAME = "AES/GCM/NoPadding";
    public static final int IV_LENGTH = 12;
    public static final int TAG_BITS = 128;

    private final SecretKey secretKey;

    public ContentEncrypter(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    public String decrypt(byte[] contents) throws GeneralSecurityException {
        if (contents.length < IV_LENGTH) {
            throw new GeneralSecurityException("Content is too short");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_NAME);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, Arrays.copyOf(contents, IV_LENGTH)));
        byte[] plain = cipher.doFinal(contents, IV_LENGTH, contents.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
