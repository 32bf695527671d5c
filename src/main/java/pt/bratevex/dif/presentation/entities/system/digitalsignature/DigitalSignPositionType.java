package pt.bratevex.dif.presentation.entities.system.digitalsignature;

/**
 * How a visible signature is placed: by its box's coordinates or by a position on the page's grid.
 */
public enum DigitalSignPositionType {

    COORDINATE("C"), POSITION("P");

    private final String id;

    private DigitalSignPositionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
