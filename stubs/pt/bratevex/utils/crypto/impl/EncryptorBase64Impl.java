/* Stand-in for the framework's EncryptorBase64Impl: the text's UTF-8 bytes mixed (XOR) with the seed's and written in Base64. */
package pt.bratevex.utils.crypto.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pt.bratevex.utils.crypto.IEncryptor;

public class EncryptorBase64Impl implements IEncryptor {

    private byte[] seed = new byte[] {0};

    @Override
    public void setSeed(String seed) {
        this.seed = seed.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] mix(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ seed[i % seed.length]);
        }
        return result;
    }

    @Override
    public String encrypt(String text) {
        return Base64.getEncoder().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String decrypt(String token) {
        return new String(mix(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
    }
}
