package pt.bratevex.dif.presentation.entities.system.digitalsignature.objects;

/**
 * When the institutional signature is applied to a document: before or after the personal signatures.
 */
public enum InstitucionalSignTimmingType {

    BEGIN("B"), END("E");

    private final String id;

    private InstitucionalSignTimmingType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
