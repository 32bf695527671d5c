package pt.bratevex.dif.presentation.entities.system.digitalsignature.objects;

/**
 * What a signature step asks of its person; the ID is the value stored in the step.
 */
public enum SignatureActionType {

    SIGNER("S"), VALIDATOR("V");

    private final String id;

    private SignatureActionType(String id) {
        this.id = id;
    }

    /**
     * @param id the stored value
     * @return the action with that ID, or null when there is none
     */
    public static SignatureActionType fromDB(String id) {
        for (SignatureActionType action : values()) {
            if (action.id.equals(id)) {
                return action;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }
}
