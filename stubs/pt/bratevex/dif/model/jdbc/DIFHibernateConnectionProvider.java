/* Stand-in for the framework's Hibernate connection provider: opens JDBC connections on the configured URL and tracks them in DIFConnectionProxyUtil until Hibernate releases them. */
package pt.bratevex.dif.model.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;

/**
 * Opens a DriverManager connection per request, registers it under the URL up to its first
 * semicolon, and unregisters it after closing, even when closing fails.
 */
public class DIFHibernateConnectionProvider implements ConnectionProvider {

    private String url;
    private String user;
    private String password;

    @Override
    public void configure(Properties properties) {
        url = properties.getProperty(Environment.URL);
        user = properties.getProperty(Environment.USER, "");
        password = properties.getProperty(Environment.PASS, "");
    }

    @Override
    public Connection getConnection() throws SQLException {
        String databaseID = url.contains(";") ? url.substring(0, url.indexOf(';')) : url;
        return DIFConnectionProxyUtil.registerOpenedConnection(DIFConnectionProxyUtil.PROVIDERS.HIBERNATE, databaseID,
                DriverManager.getConnection(url, user, password));
    }

    @Override
    public void closeConnection(Connection connection) throws SQLException {
        try {
            connection.close();
        } finally {
            if (connection instanceof DIFDBConnectionProxy) {
                DIFConnectionProxyUtil.removeFromOpenedConnectionsForDIFHibernateConnectionProvider((DIFDBConnectionProxy) connection);
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean supportsAggressiveRelease() {
        return false;
    }
}
