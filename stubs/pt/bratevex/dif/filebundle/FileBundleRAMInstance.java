/* Stand-in for the framework's in-memory file bundle instance: an instance kept in the user's session (not stored), with its files. */
package pt.bratevex.dif.filebundle;

import java.util.ArrayList;

import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;

public class FileBundleRAMInstance {

    private final FileBundleInstance fileBundleInstance;
    private final IDataSet<FileBundleInstanceFile> files = new ListDataSet<>(FileBundleInstanceFile.class, "id", new ArrayList<>());

    FileBundleRAMInstance(FileBundleInstance fileBundleInstance) {
        this.fileBundleInstance = fileBundleInstance;
    }

    public FileBundleInstance getFileBundleInstance() {
        return fileBundleInstance;
    }

    public IDataSet<FileBundleInstanceFile> getFiles() {
        return files;
    }
}
