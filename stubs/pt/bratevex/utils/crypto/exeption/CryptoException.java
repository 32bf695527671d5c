/* Stand-in for the framework's CryptoException: the checked exception of an encryption or decryption failure. */
package pt.bratevex.utils.crypto.exeption;

public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
