package pt.bratevex.dif.presentation.entities.system.digitalsignature.objects;

/**
 * Who signs in a signature configuration: nobody, the application itself ("D", as a new configuration's
 * institutional signature is set) or an external signature system.
 */
public enum PersonalSignatureType {

    NONE("N"), INTERNAL("D"), EXTERNAL("E");

    private final String id;

    private PersonalSignatureType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
