/*
 * Stand-in for the framework's AbstractDocumentRepository: turns a document id into the opaque
 * hash that document links carry, and back (AES with a key derived from the setting
 * "AbstractDocumentRepository.key", URL-safe Base64).
 */
package pt.bratevex.dif.utils.extensions.document;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public abstract class AbstractDocumentRepository {

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        String secret = ConfigurationsPropertiesImpl.getSetting("AbstractDocumentRepository.key");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return cipher;
    }

    public static String getEncrypteDocumentId(Long id) throws UnsupportedEncodingException, CryptoException {
        try {
            byte[] hash = cipher(Cipher.ENCRYPT_MODE).doFinal(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Cannot encrypt the document id", e);
        }
    }

    /** The id in a hash; with throwOnError false, null for a hash that is not one. */
    public static String getDecriptedDocumentId(String hash, boolean throwOnError) throws UnsupportedEncodingException, CryptoException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(hash)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            if (throwOnError) {
                throw new CryptoException("Not a document hash: " + hash, e);
            }
            return null;
        }
    }
}
