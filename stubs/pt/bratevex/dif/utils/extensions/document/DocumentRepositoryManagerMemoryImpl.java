/*
 * Stand-in for the framework's document repository: keeps the documents in memory (shared by every
 * instance of this class), gives copies out, and lets the state-check job move documents along
 * their life cycle.
 */
package pt.bratevex.dif.utils.extensions.document;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.documents.repository.DocumentStates;

public class DocumentRepositoryManagerMemoryImpl implements IDocumentRepositoryManager {

    public DocumentRepositoryManagerMemoryImpl() {
    }

    private static final Map<Long, DocumentRepositoryEntry> documents = new LinkedHashMap<>();
    private static final AtomicLong nextID = new AtomicLong(1);

    private static DocumentRepositoryEntry copy(DocumentRepositoryEntry source, boolean withContent) {
        DocumentRepositoryEntry copy = new DocumentRepositoryEntry();
        copy.setId(source.getId());
        copy.setName(source.getName());
        copy.setMimeType(source.getMimeType());
        copy.setBytes(withContent && source.getBytes() != null ? source.getBytes().clone() : null);
        copy.setCreationDate(source.getCreationDate());
        copy.setCreatorID(source.getCreatorID());
        copy.setState(source.getState());
        copy.setExpireOn(source.getExpireOn());
        copy.setArchiveOn(source.getArchiveOn());
        copy.setDeleteOn(source.getDeleteOn());
        return copy;
    }

    /**
     * Stores a copy of the document under a new ID, as ACTIVE; the creation date and the creator
     * (the context's user) are filled when not set. Returns the stored document.
     */
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context) throws DocumentRepositoryException {
        if (document == null) {
            throw new DocumentRepositoryException("No document given");
        }
        DocumentRepositoryEntry stored = copy(document, true);
        stored.setId(nextID.getAndIncrement());
        stored.setState(DocumentStates.ACTIVE);
        if (stored.getCreationDate() == null) {
            stored.setCreationDate(new Date());
        }
        if (stored.getCreatorID() == null && context != null) {
            stored.setCreatorID(context.getUserID());
        }
        synchronized (documents) {
            documents.put(stored.getId(), stored);
        }
        return copy(stored, true);
    }

    public DocumentRepositoryEntry getDocument(Long id, boolean withContent) throws DocumentRepositoryException {
        if (id == null) {
            throw new DocumentRepositoryException("No document ID given");
        }
        synchronized (documents) {
            DocumentRepositoryEntry stored = documents.get(id);
            return stored == null ? null : copy(stored, withContent);
        }
    }

    /** Copies of every stored document, without content, in the order they were added. */
    public List<DocumentRepositoryEntry> getDocuments() {
        List<DocumentRepositoryEntry> result = new ArrayList<>();
        synchronized (documents) {
            for (DocumentRepositoryEntry stored : documents.values()) {
                result.add(copy(stored, false));
            }
        }
        return result;
    }

    /** Moves the document to the state; a DELETED document loses its content. */
    public void changeState(Long id, DocumentStates state) throws DocumentRepositoryException {
        synchronized (documents) {
            DocumentRepositoryEntry stored = id == null ? null : documents.get(id);
            if (stored == null) {
                throw new DocumentRepositoryException("No document with ID " + id);
            }
            stored.setState(state);
            if (state == DocumentStates.DELETED) {
                stored.setBytes(null);
            }
        }
    }
}
