/*
 * Stand-in for the framework's FileBundleManager: creates the stored instances of a file bundle,
 * gives one file row per file the bundle asks for, opens and closes instances, validates and
 * invalidates uploaded files, and finds the in-memory instances a session holds (IDs starting
 * with "RAM").
 */
package pt.bratevex.dif.filebundle;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleFile;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.NumericUtils;

public class FileBundleManager {

    private static final String RAM_PREFIX = "RAM";
    private static final String RAM_INSTANCES = FileBundleManager.class.getName() + ".ramInstances";

    private static final FileBundleManager instance = new FileBundleManager();

    private FileBundleManager() {
    }

    public static FileBundleManager getInstance() {
        return instance;
    }

    /** Stores a new, open instance of the file bundle with this ID and returns it as stored. */
    public FileBundleInstance createInstance(Long fileBundleId) throws DataSetException {
        if (fileBundleId == null) {
            throw new IllegalArgumentException("No file bundle ID given");
        }
        FileBundleInstance fileBundleInstance = new FileBundleInstance();
        fileBundleInstance.setFileBundleId(fileBundleId);
        fileBundleInstance.setIsOpen(true);
        return FileBundleInstance.getDataSetInstance().insert(fileBundleInstance);
    }

    public boolean isFileBundleInstanceRAMIdentifier(String fileBundleInstanceID) {
        return fileBundleInstanceID != null && fileBundleInstanceID.startsWith(RAM_PREFIX);
    }

    /** The in-memory instance the session holds under this ID, or null. */
    @SuppressWarnings("unchecked")
    public FileBundleRAMInstance getRAMInstance(IDIFSession session, String fileBundleInstanceID) {
        Map<String, FileBundleRAMInstance> ramInstances = (Map<String, FileBundleRAMInstance>) session.getAttribute(RAM_INSTANCES);
        return ramInstances == null ? null : ramInstances.get(fileBundleInstanceID);
    }

    /** The instance with this ID: the session's in-memory one for a RAM ID, else the stored one (null when none). */
    public FileBundleInstance getFileBundleInstance(IDIFSession session, String fileBundleInstanceID) {
        if (isFileBundleInstanceRAMIdentifier(fileBundleInstanceID)) {
            FileBundleRAMInstance ramInstance = getRAMInstance(session, fileBundleInstanceID);
            return ramInstance == null ? null : ramInstance.getFileBundleInstance();
        }
        return FileBundleInstance.getInstance(NumericUtils.toLong(fileBundleInstanceID));
    }

    private FileBundleInstance setOpen(FileBundleInstance fileBundleInstance, boolean open, boolean persist) throws DataSetException {
        fileBundleInstance.setIsOpen(open);
        return persist ? FileBundleInstance.getDataSetInstance().update(fileBundleInstance) : fileBundleInstance;
    }

    public FileBundleInstance close(FileBundleInstance fileBundleInstance, boolean persist) throws DataSetException {
        return setOpen(fileBundleInstance, false, persist);
    }

    public FileBundleInstance reopen(FileBundleInstance fileBundleInstance, boolean persist) throws DataSetException {
        return setOpen(fileBundleInstance, true, persist);
    }

    /** Adds to the files a row for each file of the bundle that has none yet (a versioned one at version 0). */
    private void addMissingFiles(FileBundleInstance fileBundleInstance, IDataSet<FileBundleInstanceFile> files, List<FileBundleInstanceFile> existing)
            throws DataSetException {
        Set<Long> present = new HashSet<>();
        for (FileBundleInstanceFile file : existing) {
            if (file.getFileBundleFile() != null) {
                present.add(file.getFileBundleFile().getId());
            }
        }
        for (FileBundleFile file : FileBundleFile.getDataSetInstance().query().equals("fileBundle.id", String.valueOf(fileBundleInstance.getFileBundleId())).asList()) {
            if (!present.contains(file.getId())) {
                FileBundleInstanceFile instanceFile = new FileBundleInstanceFile();
                instanceFile.setFileBundleInstance(fileBundleInstance);
                instanceFile.setFileBundleFile(file);
                instanceFile.setIsValid(false);
                instanceFile.setIsInvalid(false);
                instanceFile.setVersion(file.isIsVersioned() ? 0L : null);
                files.insert(instanceFile);
            }
        }
    }

    /** Gives the stored instance a file row for each file its bundle asks for. */
    public void updateFileBundleInstanceFiles(FileBundleInstance fileBundleInstance) throws DataSetException {
        IDataSet<FileBundleInstanceFile> files = FileBundleInstanceFile.getDataSetInstance();
        addMissingFiles(fileBundleInstance, files, files.query().equals("fileBundleInstance.id", fileBundleInstance.getId().toString()).asList());
    }

    /** Gives the session's in-memory instance a file row for each file its bundle asks for. */
    public void updateFileBundleInstanceFiles(IDIFSession session, String fileBundleInstanceID) throws DataSetException {
        FileBundleRAMInstance ramInstance = getRAMInstance(session, fileBundleInstanceID);
        if (ramInstance != null) {
            addMissingFiles(ramInstance.getFileBundleInstance(), ramInstance.getFiles(), ramInstance.getFiles().query().asList());
        }
    }

    /** Notes an upload to a stored instance in the log. */
    public void reportUpload(IDIFContext context, FileBundleInstanceFile fileInstance) {
        DIFLogger.getLogger().info("File bundle instance " + fileInstance.getFileBundleInstance().getId() + ": document "
                + fileInstance.getDocumentId() + " uploaded by " + context.getUserID());
    }

    private static boolean hasValidation(FileBundleInstanceFile fileInstance) {
        return fileInstance.getFileBundleFile() != null && fileInstance.getFileBundleFile().isHasValidation();
    }

    /** An uploaded file of a validated kind that is not valid yet. */
    public boolean canValidate(FileBundleInstanceFile fileInstance) {
        return fileInstance.getDocumentId() != null && hasValidation(fileInstance) && !fileInstance.isIsValid();
    }

    /** An uploaded file of a validated kind that is not invalid yet. */
    public boolean canInvalidate(FileBundleInstanceFile fileInstance) {
        return fileInstance.getDocumentId() != null && hasValidation(fileInstance) && !fileInstance.isIsInvalid();
    }

    private void setValidation(FileBundleInstanceFile fileInstance, boolean valid, String userID, String userBusinessID, boolean persist)
            throws DataSetException, WorkflowException {
        if (fileInstance == null || !(valid ? canValidate(fileInstance) : canInvalidate(fileInstance))) {
            throw new WorkflowException("The file cannot be " + (valid ? "validated" : "invalidated") + " now");
        }
        fileInstance.setIsValid(valid);
        fileInstance.setIsInvalid(!valid);
        fileInstance.setValidateDate(new Timestamp(System.currentTimeMillis()));
        fileInstance.setValidateUserId(userID);
        fileInstance.setValidateUserBusinessId(userBusinessID);
        if (persist) {
            FileBundleInstanceFile.getDataSetInstance().update(fileInstance);
        }
    }

    public void validate(FileBundleInstanceFile fileInstance, String userID, String userBusinessID, boolean persist) throws DataSetException, WorkflowException {
        setValidation(fileInstance, true, userID, userBusinessID, persist);
    }

    public void invalidate(FileBundleInstanceFile fileInstance, String userID, String userBusinessID, boolean persist) throws DataSetException, WorkflowException {
        setValidation(fileInstance, false, userID, userBusinessID, persist);
    }
}
