/* Stand-in for the framework's FileBundleManager: creates (and stores) the instances of a file bundle. */
package pt.bratevex.dif.filebundle;

import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.model.dataset.DataSetException;

public class FileBundleManager {

    private static final FileBundleManager instance = new FileBundleManager();

    private FileBundleManager() {
    }

    public static FileBundleManager getInstance() {
        return instance;
    }

    /** Stores a new instance of the file bundle with this ID and returns it as stored. */
    public FileBundleInstance createInstance(Long fileBundleId) throws DataSetException {
        if (fileBundleId == null) {
            throw new IllegalArgumentException("No file bundle ID given");
        }
        FileBundleInstance fileBundleInstance = new FileBundleInstance();
        fileBundleInstance.setFileBundleId(fileBundleId);
        return FileBundleInstance.getDataSetInstance().insert(fileBundleInstance);
    }
}
