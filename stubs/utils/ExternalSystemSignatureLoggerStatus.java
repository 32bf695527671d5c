/* Stand-in for the framework's ExternalSystemSignatureLoggerStatus: the states of a recorded external signature call, by the ID stored in its STATUS column. */
package utils;

public enum ExternalSystemSignatureLoggerStatus {

    AGUARDA_ASSINATURA("A"), PROCESSADO("P"), CANCELED("C");

    private final String id;

    ExternalSystemSignatureLoggerStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
