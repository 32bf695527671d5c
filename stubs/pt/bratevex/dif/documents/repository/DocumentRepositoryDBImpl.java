/*
 * Stand-in for the framework's database document repository: keeps the documents (content
 * included, whatever the configured mode) as Documents records of the repository database, moves
 * them along their life cycle (only by the allowed changes: expire an active document, archive an
 * active or expired one, reactivate an expired or archived one, delete any not deleted), and
 * remembers the documents a session was allowed to see.
 */
package pt.bratevex.dif.documents.repository;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.documents.model.data.DocumentCategory;
import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryConfiguration;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class DocumentRepositoryDBImpl implements IDocumentRepositoryManager {

    private static final String AUTHORIZED_DOCUMENTS = DocumentRepositoryDBImpl.class.getName() + ".authorized";

    private interface Work<R> {
        R run(Session session) throws DocumentRepositoryException;
    }

    /** Runs the work in the thread's session, in its transaction or in one of its own. */
    private static <R> R inTransaction(Work<R> work) throws DocumentRepositoryException {
        Session session = DIFRepositoryFactory.getSession();
        boolean own = !session.getTransaction().isActive();
        if (own) {
            session.beginTransaction();
        }
        try {
            R result = work.run(session);
            if (own) {
                session.getTransaction().commit();
            }
            return result;
        } catch (DocumentRepositoryException | RuntimeException e) {
            if (own && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e instanceof DocumentRepositoryException ? (DocumentRepositoryException) e : new DocumentRepositoryException(e.getMessage(), e);
        }
    }

    /** The stored document, read again (the thread's session may hold an older copy). */
    private static Documents stored(Session session, Long id) throws DocumentRepositoryException {
        Documents document = id == null ? null : (Documents) session.get(Documents.class, id);
        if (document == null) {
            throw new DocumentRepositoryException("No document with ID " + id);
        }
        session.refresh(document);
        return document;
    }

    private static DocumentRepositoryEntry toEntry(Documents document, boolean withContent) {
        DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
        entry.setId(document.getId());
        entry.setName(document.getName());
        entry.setFileName(document.getFilename());
        entry.setMimeType(document.getMimeType());
        entry.setBytes(withContent && document.getDocument() != null ? document.getDocument().clone() : null);
        entry.setCreationDate(document.getCreationDate());
        entry.setCreatorID(document.getCreator());
        entry.setState(document.getState());
        entry.setExpireOn(document.getExpireOn());
        entry.setArchiveOn(document.getArchiveOn());
        entry.setDeleteOn(document.getDeleteOn());
        return entry;
    }

    /**
     * Stores the document as ACTIVE, in the configured default category; the creation date and
     * the creator (the context's user) are filled when not set. A document over the configured
     * maximum size is refused. Returns the stored document.
     */
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, IDIFContext context) throws DocumentRepositoryException {
        if (entry == null) {
            throw new DocumentRepositoryException("No document given");
        }
        DocumentRepositoryConfiguration configuration = DocumentRepositoryConfiguration.getInstance();
        if (entry.getBytes() != null && entry.getBytes().length > configuration.getMaxDocumentSize()) {
            throw new DocumentRepositoryException("Document \"" + entry.getName() + "\" has " + entry.getBytes().length
                    + " bytes, more than the maximum of " + configuration.getMaxDocumentSize());
        }
        return inTransaction(session -> {
            Documents document = new Documents();
            document.setName(entry.getName());
            document.setFilename(entry.getFileName());
            document.setMimeType(entry.getMimeType());
            document.setDocument(entry.getBytes());
            document.setCreationDate(entry.getCreationDate() != null ? entry.getCreationDate() : new Date());
            document.setCreator(entry.getCreatorID() != null || context == null ? entry.getCreatorID() : context.getUserID());
            document.setState(DocumentStates.ACTIVE);
            document.setExpireOn(entry.getExpireOn());
            document.setArchiveOn(entry.getArchiveOn());
            document.setDeleteOn(entry.getDeleteOn());
            document.setIsViewable(true);
            if (configuration.getDefaultCategory() != null) {
                document.setDocumentCategory((DocumentCategory) session.get(DocumentCategory.class, configuration.getDefaultCategory()));
            }
            session.save(document);
            session.flush();
            return toEntry(document, true);
        });
    }

    public DocumentRepositoryEntry getDocument(Long id, boolean metadataOnly) throws DocumentRepositoryException {
        if (id == null) {
            throw new DocumentRepositoryException("No document ID given");
        }
        return inTransaction(session -> {
            Documents document = (Documents) session.get(Documents.class, id);
            return document == null ? null : toEntry(stored(session, id), !metadataOnly);
        });
    }

    /** Removes the document's record. */
    public void deleteDocument(Long id) throws DocumentRepositoryException {
        inTransaction(session -> {
            session.delete(stored(session, id));
            return null;
        });
    }

    public void expireFile(Long id, IDIFContext context) throws DocumentRepositoryException {
        changeState(id, DocumentStates.EXPIRED, context.getUserID());
    }

    public void archiveFile(Long id, IDIFContext context) throws DocumentRepositoryException {
        changeState(id, DocumentStates.ARCHIVED, context.getUserID());
    }

    public void reactivateFile(Long id, IDIFContext context) throws DocumentRepositoryException {
        changeState(id, DocumentStates.ACTIVE, context.getUserID());
    }

    public void deleteFile(Long id, IDIFContext context) throws DocumentRepositoryException {
        changeState(id, DocumentStates.DELETED, context.getUserID());
    }

    private static boolean allowed(DocumentStates from, DocumentStates to) {
        switch (to) {
            case EXPIRED:
                return from == DocumentStates.ACTIVE;
            case ARCHIVED:
                return from == DocumentStates.ACTIVE || from == DocumentStates.EXPIRED;
            case ACTIVE:
                return from == DocumentStates.EXPIRED || from == DocumentStates.ARCHIVED;
            default:
                return from != DocumentStates.DELETED;
        }
    }

    /**
     * Moves the document to the state, noting when and by whom (null: automatically); a DELETED
     * document loses its content. A change the life cycle does not allow is refused.
     */
    public void changeState(Long id, DocumentStates state, String userID) throws DocumentRepositoryException {
        inTransaction(session -> {
            Documents document = stored(session, id);
            if (!allowed(document.getState(), state)) {
                throw new DocumentRepositoryException("Document " + id + " cannot change from " + document.getState() + " to " + state);
            }
            Date now = new Date();
            document.setState(state);
            if (state == DocumentStates.EXPIRED) {
                document.setExpiredDate(now);
                document.setExpiredUser(userID);
            } else if (state == DocumentStates.ARCHIVED) {
                document.setArchivedDate(now);
                document.setArchivedUser(userID);
            } else if (state == DocumentStates.ACTIVE) {
                document.setReactivationDate(now);
                document.setReactivationUser(userID);
            } else {
                document.setDeletionDate(now);
                document.setDeletionUser(userID);
                document.setDocument(null);
            }
            session.update(document);
            return null;
        });
    }

    /** Lets the document be viewed (or not). */
    public void setViewable(Long id, boolean viewable) throws DocumentRepositoryException {
        inTransaction(session -> {
            stored(session, id).setIsViewable(viewable);
            return null;
        });
    }

    public void setCreationDate(Long id, Date creationDate) throws DocumentRepositoryException {
        inTransaction(session -> {
            stored(session, id).setCreationDate(creationDate);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> authorized(IDIFSession session) {
        Set<Long> ids = (Set<Long>) session.getAttribute(AUTHORIZED_DOCUMENTS);
        if (ids == null) {
            ids = new HashSet<>();
            session.addAttribute(AUTHORIZED_DOCUMENTS, ids);
        }
        return ids;
    }

    /** Lets the session see the document. */
    public void authorizeDocumentForCurrentSession(IDIFSession session, Long id) {
        authorized(session).add(id);
    }

    public boolean isDocumentAuthorizedInCurrentSession(IDIFSession session, Long id) {
        return authorized(session).contains(id);
    }
}
