/* Stand-in for the framework's ServerMessageRefreshMessages: the message telling the other servers to reload their messages goes nowhere, as the server manager knows this machine alone. */
package pt.bratevex.dif.servermanager.messages;

import pt.bratevex.dif.utils.logging.DIFLogger;

public final class ServerMessageRefreshMessages {

    private ServerMessageRefreshMessages() {
    }

    public static void sendMessage() {
        DIFLogger.getLogger().info("Refresh of messages not sent: no other server is known");
    }
}
