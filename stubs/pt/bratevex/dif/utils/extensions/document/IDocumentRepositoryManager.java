/* Stand-in for the framework's IDocumentRepositoryManager: adds, reads and removes the documents of the document repository, moves them along their life cycle, and lets a session see them. */
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public interface IDocumentRepositoryManager {

    /**
     * The document with this ID, or null when there is none; with metadataOnly true its bytes are
     * left out (the callers that read the bytes pass false, those that read only its data true).
     */
    DocumentRepositoryEntry getDocument(Long id, boolean metadataOnly) throws DocumentRepositoryException;

    /** Stores the document and returns it as stored (with its ID). */
    DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context) throws DocumentRepositoryException;

    void deleteDocument(Long id) throws DocumentRepositoryException;

    void expireFile(Long id, IDIFContext context) throws DocumentRepositoryException;

    void archiveFile(Long id, IDIFContext context) throws DocumentRepositoryException;

    void reactivateFile(Long id, IDIFContext context) throws DocumentRepositoryException;

    void deleteFile(Long id, IDIFContext context) throws DocumentRepositoryException;

    /** The document with this ID, with its content, or null when there is none. */
    default DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException {
        return getDocument(id, false);
    }

    /** Stores a document that a DEM entity (e.g. an application) creates; the stand-in keeps no owner, only the entry's creator. */
    default DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, pt.bratevex.dif.dem.Entity entityType, String entityID)
            throws DocumentRepositoryException {
        return addDocument(document, (IDIFContext) null);
    }

    void authorizeDocumentForCurrentSession(IDIFSession session, Long id);

    boolean isDocumentAuthorizedInCurrentSession(IDIFSession session, Long id);
}
