/* Stand-in for the framework's DocumentStates: the life-cycle states of a document in the repository, named in English or Portuguese. */
package pt.bratevex.dif.documents.repository;

import pt.bratevex.dif.documents.model.data.Documents;

public enum DocumentStates {
    ACTIVE("Active", "Ativo"), EXPIRED("Expired", "Expirado"), ARCHIVED("Archived", "Arquivado"), DELETED("Deleted", "Apagado");

    private final String nameEN;
    private final String namePT;

    DocumentStates(String nameEN, String namePT) {
        this.nameEN = nameEN;
        this.namePT = namePT;
    }

    /** The state the document is in. */
    public static DocumentStates get(Documents document) {
        return document.getState();
    }

    /** The state's name in the language ("pt" gives Portuguese, any other English). */
    public String getName(String language) {
        return "pt".equalsIgnoreCase(language) ? namePT : nameEN;
    }
}
