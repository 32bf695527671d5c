/* Stand-in for the framework's ServerMessageRefreshConfigurations: reloads the configurations on this server; the message for the other servers goes nowhere, as the server manager knows this machine alone. */
package pt.bratevex.dif.servermanager.messages;

import pt.bratevex.dif.configurations.ConfigurationsDatabaseImpl;
import pt.bratevex.dif.utils.logging.DIFLogger;

public final class ServerMessageRefreshConfigurations {

    private ServerMessageRefreshConfigurations() {
    }

    /** Lays the stored values over every configuration bean again at its next read. */
    public static void refreshConfigurations() {
        ConfigurationsDatabaseImpl.refresh(null);
    }

    /** The same for the configuration of one path of the store. */
    public static void refreshConfiguration(String realPath) {
        ConfigurationsDatabaseImpl.refresh(realPath);
    }

    public static void sendMessage() {
        DIFLogger.getLogger().info("Refresh of configurations not sent: no other server is known");
    }
}
