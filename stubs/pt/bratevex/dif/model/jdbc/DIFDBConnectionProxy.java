/* Stand-in for the framework's DIFDBConnectionProxy: a JDBC connection handed out by the framework and tracked while open (see DIFConnectionProxyUtil). */
package pt.bratevex.dif.model.jdbc;

import java.sql.Connection;

public interface DIFDBConnectionProxy extends Connection {
}
