/* Stand-in for the framework's IDocumentRepositoryManager: reads documents from the document repository. */
package pt.bratevex.dif.utils.extensions.document;

public interface IDocumentRepositoryManager {

    /**
     * The document with this ID, or null when there is none; with withContent false its bytes are
     * left out.
     */
    DocumentRepositoryEntry getDocument(Long id, boolean withContent) throws DocumentRepositoryException;
}
