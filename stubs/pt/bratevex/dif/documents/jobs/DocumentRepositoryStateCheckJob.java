/*
 * Stand-in for the framework's DocumentRepositoryStateCheckJob: a daily job that moves the
 * repository's documents along their life cycle when their dates have come (expire, archive,
 * delete), automatically (no user), and reports how many changed.
 */
package pt.bratevex.dif.documents.jobs;

import java.util.Date;

import pt.bratevex.dif.documents.model.data.Documents;
import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.documents.repository.DocumentStates;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.logging.DIFLogger;

public class DocumentRepositoryStateCheckJob extends RecurrentJob {

    public DocumentRepositoryStateCheckJob() {
        super("System (DIF)", "Document repository: check document states");
        setDescription("Expires, archives and deletes the documents whose dates for it have come.");
        setRunIntervalInSeconds(86400L);
    }

    /** The state the document should be in at the given moment. */
    private static DocumentStates stateAt(Documents document, Date now) {
        DocumentStates state = document.getState();
        if (state == DocumentStates.DELETED) {
            return state;
        }
        if (document.getDeleteOn() != null && !document.getDeleteOn().after(now)) {
            return DocumentStates.DELETED;
        }
        if ((state == DocumentStates.ACTIVE || state == DocumentStates.EXPIRED)
                && document.getArchiveOn() != null && !document.getArchiveOn().after(now)) {
            return DocumentStates.ARCHIVED;
        }
        if (state == DocumentStates.ACTIVE && document.getExpireOn() != null && !document.getExpireOn().after(now)) {
            return DocumentStates.EXPIRED;
        }
        return state;
    }

    @Override
    protected boolean executeJob() throws Exception {
        IDocumentRepositoryManager manager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
        if (!(manager instanceof DocumentRepositoryDBImpl)) {
            String message = "The bound document repository (" + (manager == null ? "none" : manager.getClass().getName())
                    + ") cannot list its documents; no states were checked.";
            DIFLogger.getLogger().warn(message);
            getCurrentExecutionLog().setFeedback(message);
            return false;
        }
        DocumentRepositoryDBImpl repository = (DocumentRepositoryDBImpl) manager;
        Date now = new Date();
        int checked = 0;
        int changed = 0;
        for (Documents document : Documents.getDataSetInstance().query().asList()) {
            checked++;
            DocumentStates newState = stateAt(document, now);
            if (newState != document.getState()) {
                repository.changeState(document.getId(), newState, null);
                changed++;
            }
        }
        String message = checked + " document(s) checked, " + changed + " changed state.";
        DIFLogger.getLogger().info(message);
        getCurrentExecutionLog().setFeedback(message);
        return true;
    }
}
