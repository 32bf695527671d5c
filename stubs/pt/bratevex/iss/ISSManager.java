/* Stand-in for the framework's ISSManager: the ISS instances of the program by id, each made the first time it is asked for. */
package pt.bratevex.iss;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ISSManager {

    private static final Map<String, ISS> managed = new LinkedHashMap<String, ISS>();

    private ISSManager() {
    }

    public static synchronized ISS getISS(String id) {
        ISS iss = managed.get(id);
        if (iss == null) {
            iss = new ISS(id);
            managed.put(id, iss);
        }
        return iss;
    }

    public static synchronized Map<String, ISS> getManagedISSs() {
        return new LinkedHashMap<String, ISS>(managed);
    }
}
