/* Stand-in for the framework's ServerManagerUtils: encrypts the values that server nodes exchange (AES-GCM, with a key derived from the setting "ServerManagerUtils.key", so that a later run reads a value back; without the setting, a key made at start, so that this process alone reads it). */
package pt.bratevex.dif.servermanager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public final class ServerManagerUtils {

    private static final int IV_BYTES = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKey key;

    private ServerManagerUtils() {
    }

    /** The value encrypted, as URL-safe Base64 text (IV first). */
    public static String encryptValue(String value) throws CryptoException {
        try {
            byte[] iv = new byte[IV_BYTES];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException("Cannot encrypt the value", e);
        }
    }

    /** The value that encryptValue encrypted; anything else fails. */
    public static String decryptValue(String value) throws CryptoException {
        try {
            byte[] data = Base64.getUrlDecoder().decode(value);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_BYTES));
            return new String(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException("Cannot decrypt the value", e);
        }
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        String secret = ConfigurationsPropertiesImpl.getSetting("ServerManagerUtils.key");
        if (key == null && secret != null) {
            key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16), "AES");
        }
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
        }
        return key;
    }
}
