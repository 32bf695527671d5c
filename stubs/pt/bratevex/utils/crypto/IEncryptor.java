/* Stand-in for the framework's IEncryptor: turns a text into a token and back, with a seed. */
package pt.bratevex.utils.crypto;

public interface IEncryptor {

    void setSeed(String seed);

    String encrypt(String text) throws Exception;

    String decrypt(String token) throws Exception;
}
