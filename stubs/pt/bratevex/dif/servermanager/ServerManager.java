/*
 * Stand-in for the framework's ServerManager: knows this machine alone. On first use it registers
 * this node in DIF.SERVER (base URL from the setting ServerManager.serverBaseURL, address resolved
 * from its host) with a DIF.SERVERACTIVITYLOG row for this run; it checks callers' addresses against
 * the registered nodes and handles the messages sent to this node. No other server is ever called.
 */
package pt.bratevex.dif.servermanager;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerActivityLog;
import pt.bratevex.dif.dem.managers.impl.model.data.ServerMessage;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public final class ServerManager {

    private static final String DEFAULT_BASE_URL = "http://localhost:8080/dif";
    private static ServerManager instance;

    private final ServerNode serverNode;

    private ServerManager(ServerNode serverNode) {
        this.serverNode = serverNode;
    }

    public static synchronized ServerManager getInstance() throws ServerManagerException {
        if (instance == null) {
            instance = new ServerManager(register());
        }
        return instance;
    }

    public ServerNode getServerNode() {
        return serverNode;
    }

    /** True when an active registered node has the address. */
    public boolean isValidServerIPAddress(String ipAddress) throws ServerManagerException {
        if (ipAddress == null) {
            return false;
        }
        try {
            return !DIFRepositoryFactory.getSession().createCriteria(Server.class).add(Restrictions.eq("ipAddress", ipAddress))
                    .add(Restrictions.eq("active", true)).setMaxResults(1).list().isEmpty();
        } catch (HibernateException e) {
            throw new ServerManagerException("Cannot read the registered servers", e);
        }
    }

    /**
     * Takes the messages sent to this node that were not processed yet. The stand-in has no handler
     * for any message, so each is marked processed without success, with that as its answer; the
     * node's last sync is updated.
     */
    @SuppressWarnings("unchecked")
    public synchronized void processServerMessages() throws ServerManagerException {
        Session session = DIFRepositoryFactory.getSession();
        boolean own = !session.getTransaction().isActive();
        try {
            if (own) {
                session.beginTransaction();
            }
            Server server = (Server) serverNode.getServerManagementObject();
            List<ServerMessage> messages = session.createCriteria(ServerMessage.class)
                    .add(Restrictions.eq("serverByServerReceiverId.id", server.getId()))
                    .add(Restrictions.or(Restrictions.isNull("processed"), Restrictions.eq("processed", false))).list();
            for (ServerMessage message : messages) {
                long start = System.currentTimeMillis();
                message.setProcessed(true);
                message.setSuccess(false);
                message.setAnswer("No handler for this message on this server");
                message.setElapsedTime(System.currentTimeMillis() - start);
            }
            Timestamp now = new Timestamp(System.currentTimeMillis());
            ((Server) session.get(Server.class, server.getId())).setLastSync(now);
            ((ServerActivityLog) session.get(ServerActivityLog.class, serverNode.getActivityLogID())).setLastSync(now);
            session.flush();
            if (own) {
                session.getTransaction().commit();
            }
        } catch (HibernateException e) {
            if (own && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw new ServerManagerException("Cannot process the server messages", e);
        }
    }

    /** Registers (or re-registers) this node and opens its activity log for this run. */
    private static ServerNode register() throws ServerManagerException {
        String baseURL = ConfigurationsPropertiesImpl.getSetting("ServerManager.serverBaseURL");
        baseURL = baseURL == null ? DEFAULT_BASE_URL : baseURL;
        Session session = DIFRepositoryFactory.getSession();
        boolean own = !session.getTransaction().isActive();
        try {
            URI uri = new URI(baseURL);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (own) {
                session.beginTransaction();
            }
            Server server = (Server) session.createCriteria(Server.class).add(Restrictions.eq("endpointBaseUrl", baseURL)).setMaxResults(1).uniqueResult();
            if (server == null) {
                server = new Server();
                server.setEndpointBaseUrl(baseURL);
            }
            server.setName(InetAddress.getLocalHost().getHostName());
            server.setContextRoot(uri.getPath());
            server.setIpAddress(InetAddress.getByName(uri.getHost()).getHostAddress());
            server.setMachineServerUid(InetAddress.getLocalHost().getHostName() + ":" + ProcessHandle.current().pid());
            server.setActive(true);
            server.setMissing(false);
            server.setBootTime(now);
            server.setLastSync(now);
            session.saveOrUpdate(server);
            ServerActivityLog activity = new ServerActivityLog();
            activity.setServer(server);
            activity.setBootTime(now);
            activity.setLastSync(now);
            Long activityID = (Long) session.save(activity);
            session.flush();
            if (own) {
                session.getTransaction().commit();
            }
            return new ServerNode(server, activityID, now);
        } catch (URISyntaxException | UnknownHostException | HibernateException e) {
            if (own && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw new ServerManagerException("Cannot register this server (" + baseURL + ")", e);
        }
    }
}
