/*
 * Times different ways of writing test rows to the audit log table and prints each duration to
 * standard output. Each method starts a Chronometer, gets a session or connection, inserts rows in
 * a loop, commits one transaction and prints the elapsed time with its own counter. The id bases
 * sit 20000 apart, so the 1000 numbered rows each method writes never overlap another method's
 * range. Only insertHibernate is run from main, after the logging setup.
 */
package pt.bratevex.dif.presentation.entities.system.admin.monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.StatelessSession;

import pt.bratevex.dif.dem.managers.impl.audit.model.DIFDBAuditFactory;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.Chronometer;

public class Tester {
	
	/**
	 * The loops below run TOTAL_TO_INSERT + 1 times, so 999 yields 1000 rows per method.
	 */
	static final long TOTAL_TO_INSERT = 999;
	
	/**
	 * Saves one entity with no id set, then 1000 with ids 20000000 to 20000999, through the
	 * session bound to the audit factory; the printed count leaves out that first row.
	 */
	static void insertHibernate() throws SQLException, DataSetException {
		System.out.print("Hibernate... ");
		Chronometer ch = new Chronometer();
		ch.start();
		Session session  = HibernateUtil.getSessionFactory(DIFDBAuditFactory.SESSION_FACTORY_NAME).getCurrentSession();
		session.beginTransaction();
		
		
		AuditLog al1 = new AuditLog();
		al1.setApp("App");
		al1.setUserid("User");
		al1.setEntityName("Entity");
		al1.setOperation('C');
		al1.setOperationDate(new Timestamp(new Date().getTime()));
		al1.setInstanceId("111");
		al1.setProcess("Test");
		session.save(al1);
		
		long id = 20000000;
		long inserted = 0;
		// i runs from 0 to 999 inclusive, giving 1000 entities; id is used before it is
		// incremented, so the first id is 20000000.
		for(long i = 0 ; i <= TOTAL_TO_INSERT ; i++){
			inserted++;
			AuditLog al = new AuditLog();
			al.setId(id);
			al.setApp("App");
			al.setUserid("User");
			al.setEntityName("Entity");
			al.setOperation('C');
			al.setOperationDate(new Timestamp(new Date().getTime()));
			al.setInstanceId("111");
			al.setProcess("Test");
			session.save(al);
			id++;
		}
		// Flushing before commit sends the queued inserts to the database inside the open
		// transaction.
		session.flush();
		session.getTransaction().commit();
		ch.end();
		System.out.println("took: "+  ch.getTimePassedAsFormattedString() + " to create " + inserted + " records!");
	}
	
	/**
	 * Inserts each entity directly through a stateless session, which keeps no first-level cache,
	 * and closes the statement and then the session in nested finally blocks even when an insert
	 * throws.
	 */
	static void insertHibernateBatch() throws SQLException {
		System.out.print("Hibernate Batch... ");
		Chronometer ch = new Chronometer();
		ch.start();
		StatelessSession session = HibernateUtil.getSessionFactory(DIFDBAuditFactory.SESSION_FACTORY_NAME).openStatelessSession();
		try {
		session.beginTransaction();
		Connection c = session.connection();
		PreparedStatement ps = c.prepareStatement("INSERT INTO dif.audit_log VALUES (?,?,?,?,?,?,?,?)");
		try {
		long id = 20020000;
		long inserted = 0;
		// id and inserted are incremented before use and the test follows the body: inserted
		// reaches 1000 on the last pass and 1000 <= 999 fails, so ids 20020001 to 20021000 are
		// written.
		do{
			id++;
			inserted++;
			AuditLog al = new AuditLog();
			al.setId(id);
			al.setApp("App");
			al.setUserid("User");
			al.setEntityName("Entity");
			al.setOperation('C');
			al.setOperationDate(new Timestamp(new Date().getTime()));
			al.setInstanceId("111");
			al.setProcess("Test");
			session.insert(al);
		} while(inserted <= TOTAL_TO_INSERT);
		
		ps.executeBatch();
		
		session.getTransaction().commit();
		ch.end();
		System.out.println("took: "+  ch.getTimePassedAsFormattedString() + " to create " + inserted + " records!");
		} finally {
			ps.close();
		}
		} finally {
			session.close();
		}
	}
	
	/**
	 * Sends one execute per row through a plain JDBC statement on the repository session's
	 * connection, with all rows in one transaction committed at the end.
	 */
	static void insertJDBCDirect() throws SQLException {
		System.out.print("JDBC Direct... ");
		Chronometer ch = new Chronometer();
		ch.start();
		
		Session session = DIFRepositoryFactory.getSession();
		session.beginTransaction();
		Connection c = session.connection();
		PreparedStatement ps = c.prepareStatement("INSERT INTO dif.audit_log VALUES (?,?,?,?,?,?,?,?)");
		long id = 20040000;
		long inserted = 0;
		do {
			id++;
			inserted++;
			// Parameters are bound by position in the table's column order, since the INSERT names
			// no columns.
			ps.setLong(1, id);
			ps.setString(2, "App");
			ps.setString(3, "User");
			ps.setString(4, "Entity");
			ps.setString(5, "C");
			ps.setDate(6, new java.sql.Date(new Date().getTime()));
			ps.setString(7, "111");
			ps.setString(8, "Test");
			ps.execute();
			ps.clearParameters();
		} while(inserted <= TOTAL_TO_INSERT);
		
		session.getTransaction().commit();
		ch.end();
		System.out.println("took: "+  ch.getTimePassedAsFormattedString() + " to create " + inserted + " records!");
	}
	
	/**
	 * Binds the same values as insertJDBCDirect for ids 20060001 to 20061000, but queues each row
	 * with addBatch and sends them all with one executeBatch before the commit.
	 */
	static void insertJDBCDirectBatch() throws SQLException {
		System.out.print("JDBC Direct Batch... ");
		Chronometer ch = new Chronometer();
		ch.start();
		
		Session session = DIFRepositoryFactory.getSession();
		session.beginTransaction();
		Connection c = session.connection();
		PreparedStatement ps = c.prepareStatement("INSERT INTO dif.audit_log VALUES (?,?,?,?,?,?,?,?)");
		long id = 20060000;
		long inserted = 0;
		do {
			id++;
			inserted++;
			ps.setLong(1, id);
			ps.setString(2, "App");
			ps.setString(3, "User");
			ps.setString(4, "Entity");
			ps.setString(5, "C");
			ps.setDate(6, new java.sql.Date(new Date().getTime()));
			ps.setString(7, "111");
			ps.setString(8, "Test");
			ps.addBatch();
			ps.clearParameters();
		} while(inserted <= TOTAL_TO_INSERT);
		ps.executeBatch();
		session.getTransaction().commit();
		ch.end();
		System.out.println("took: "+  ch.getTimePassedAsFormattedString() + " to create " + inserted + " records!");
	}
	

	/**
	 * Sets the log level and debug mode before any session factory is reached, then runs only the
	 * Hibernate test.
	 */
	public static void main(String[] args) throws Exception {
		DIFStartupConfiguration.setLogLevel(LogLevel.INFO);
		LoggingConfiguration.getInstance().setDebugModel(true);
		
		insertHibernate();
	}

}
