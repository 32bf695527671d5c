/*
 * Checks that a JDBC connection left open past the configured age shows in the connection monitor
 * and is then closed by the job for long-active connections. The test takes a connection straight
 * from a Hibernate connection provider and never closes it itself. It then wakes the job twice,
 * once before and once after the one-second limit, and reads the job's log.
 */
package pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.cfg.Environment;
import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.jdbc.DIFHibernateConnectionProvider;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ConnectionMonitoringTest extends RunnerTestSupport {

    static {
        // Set in a static initializer so the one-second limit is in place before any test of this
        // class runs. The value 1000 ms matches the "1s" expected in the job's log.
        System.setProperty("LoggingConfiguration.closeConnectionAfterTimeMillisecondsActive", "1000");
    }

    @Test
    public void aConnectionOpenLongerThanTheLimitIsListedAndClosedByTheJob() throws Exception {
        login();
        DIFHibernateConnectionProvider provider = new DIFHibernateConnectionProvider();
        Properties settings = new Properties();
        // Uses the repository's JDBC URL from the system property, falling back to its default
        // when the property is unset.
        settings.setProperty(Environment.URL, System.getProperty(DIFRepositoryFactory.JDBC_URL_PROPERTY, DIFRepositoryFactory.DEFAULT_JDBC_URL));
        settings.setProperty(Environment.USER, "sa");
        provider.configure(settings);
        Connection leaked = provider.getConnection();
        String out = run("stage=connectionmonitoring event=activeConnections");
        assertTrue(out, out.contains("\"provider\":\"hibernate\""));
        assertTrue(out, out.contains("\"providerCalc\":\"Hibernate\""));
        Matcher jobs = Pattern.compile("\"jobID\":(\\d+),\"jobName\":\"Database connections: Close long time active connections\"")
                .matcher(run("stage=jobsexplorer event=jobs"));
        assertTrue(jobs.find());
        // The first wake comes before the connection is one second old, so the connection must
        // survive it.
        run("stage=jobsexplorer event=wakeJob jobID=" + jobs.group(1));
        assertFalse(leaked.isClosed());
        // Waiting 1100 ms puts the connection past the 1000 ms limit with some margin.
        Thread.sleep(1100);
        run("stage=jobsexplorer event=wakeJob jobID=" + jobs.group(1));
        assertTrue(leaked.isClosed());
        assertFalse(run("stage=connectionmonitoring event=activeConnections").contains("\"provider\":\"hibernate\""));
        // Reads the log of execution 2, expected to be the second of the two wakes above.
        out = run("stage=jobsexplorer event=executionFeedbackLog jobID=" + jobs.group(1) + " jobExecutionID=2");
        assertTrue(out, out.contains("exceded the age limit of 1s"));
    }
}
