/*
 * Inserts a test's rows straight into repository tables with JDBC through the repository's
 * Hibernate session. Each call runs one statement in its own transaction.
 */
package pt.bratevex.dif.presentation.entities.system.admin;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

/**
 * Puts a test's own rows in the repository's tables, as the framework's recorders would.
 */
public final class RepositoryRows {

    private RepositoryRows() {
    }

    /**
     * Binds values in order to JDBC's 1-based placeholders, runs the update and commits. If the
     * update throws, the exception propagates before the commit is reached.
     */
    public static void insert(String sql, Object... values) throws SQLException {
        Session session = DIFRepositoryFactory.getSession();
        session.beginTransaction();
        try (PreparedStatement statement = session.connection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
        session.getTransaction().commit();
    }
}
