/* Stand-in for the framework's RGPDManager: the personal-data (RGPD) service, started once (by the first getInstance) and logged as started. */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.utils.logging.DIFLogger;

public class RGPDManager {

    private static RGPDManager instance;

    private RGPDManager() {
        DIFLogger.getLogger().info("RGPD manager started");
    }

    public static synchronized RGPDManager getInstance() throws RGPDException {
        if (instance == null) {
            instance = new RGPDManager();
        }
        return instance;
    }
}
