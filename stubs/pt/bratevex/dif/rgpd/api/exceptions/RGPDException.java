/* Stand-in for the framework's RGPDException: the personal-data (RGPD) manager failed. */
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDException extends Exception {

    private static final long serialVersionUID = 1L;

    public RGPDException(String message, Throwable cause) {
        super(message, cause);
    }
}
