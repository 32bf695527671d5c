/* Stand-in for the framework's DocumentsFactory: names the session factory of the document repository (served by the one repository database). */
package pt.bratevex.dif.documents.model;

public final class DocumentsFactory {

    public static final String SESSION_FACTORY_NAME = "documents";

    private DocumentsFactory() {
    }
}
