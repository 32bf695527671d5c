/* Stand-in for the framework's EventState: the processing states of an event or of one delivery, as stored (one letter) and described in English or Portuguese. */
package pt.bratevex.dif.events.model;

public enum EventState {
    PENDING("P", "Pending", "Pendente"),
    SUCCESS("S", "Processed", "Processado"),
    ERROR("E", "Failed", "Falhou"),
    /** Published with no subscription to deliver it to. */
    EXPIRED("X", "Expired (no subscriptions)", "Expirado (sem subscrições)");

    private final String repositoryRepresentation;
    private final String descriptionEN;
    private final String descriptionPT;

    EventState(String repositoryRepresentation, String descriptionEN, String descriptionPT) {
        this.repositoryRepresentation = repositoryRepresentation;
        this.descriptionEN = descriptionEN;
        this.descriptionPT = descriptionPT;
    }

    public String getRepositoryRepresentation() {
        return repositoryRepresentation;
    }

    public String getDescription(String language) {
        return "pt".equalsIgnoreCase(language) ? descriptionPT : descriptionEN;
    }

    /** The state stored as this value, or null. */
    public static EventState byRepositoryRepresentation(String value) {
        for (EventState state : values()) {
            if (state.repositoryRepresentation.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
