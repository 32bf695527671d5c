/*
 * Runs Tester.main directly, with System.out captured. It checks the single report line that main
 * prints and then counts the audit rows it inserted.
 */
package pt.bratevex.dif.presentation.entities.system.admin.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;

import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

/** Tester.main by itself, as java runs it: no runner started before it. */
public class TesterTest {

    @Test
    public void mainInsertsItsAuditRowsAndReportsHowManyAndHowLong() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The autoflushing stream writes into the buffer. The finally block restores System.out
        // even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Tester.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // The output must be exactly one report line that mentions 1000 records, with nothing
        // after it except whitespace.
        assertTrue(text, text.matches("(?s)Hibernate\\.\\.\\. took: .+ to create 1000 records!\\s*"));
        try (ResultSet rows = DIFRepositoryFactory.getSession().connection().createStatement()
                .executeQuery("SELECT COUNT(*) FROM DIF.AUDIT_LOG WHERE PROCESS = 'Test' AND ID BETWEEN 20000000 AND 20000999")) {
            rows.next();
            assertEquals(1000, rows.getInt(1));
        }
    }
}
