/*
 * Checks the data integration manager stage, which lists integration fields and filters them.
 * insertRows writes two sets, each with one record and one field, straight into the repository. A
 * static flag limits this to one insert per class run, since both tests call it and the ids are
 * fixed. Only the set whose configuration id is dif is expected in the listing, so the other set's
 * field (Bob) must stay hidden.
 */
package pt.bratevex.dif.presentation.entities.system.admin.dataintegration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class DataIntegrationManagerStageTest extends RunnerTestSupport {

    /**
     * Static, so a second test in the same class does not insert the fixed ids again.
     */
    private static boolean inserted;

    /** Two sets, one of this installation ("dif") and one of another, each with a record and a field. */
    private void insertRows() throws SQLException {
        if (!inserted) {
            // Set before inserting, so a failed insert is not retried by the next test.
            inserted = true;
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONSET (ID, CONFIG_ID, PROCESS_ID) values (901, 'dif', 'import-1')");
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONSET (ID, CONFIG_ID, PROCESS_ID) values (902, 'other', 'import-2')");
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONRECORD (ID, ENTITY_ID, DATA_INTEGRATION_SET_ID) values (911, 'E1', 901)");
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONRECORD (ID, ENTITY_ID, DATA_INTEGRATION_SET_ID) values (912, 'E2', 902)");
            // VALUE is quoted as a column name because VALUE is an SQL keyword.
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONFIELD (ID, FIELD_ID, \"VALUE\", DATA_INTEGRATION_RECORD_ID) values (921, 'name', 'Alice', 911)");
            RepositoryRows.insert("insert into DIF.DATAINTEGRATIONFIELD (ID, FIELD_ID, \"VALUE\", DATA_INTEGRATION_RECORD_ID) values (922, 'name', 'Bob', 912)");
        }
    }

    @Test
    public void theFieldsOfThisInstallationsSetsAreListed() throws SQLException {
        insertRows();
        login();
        String out = run("stage=dataintegrationmanagerstage event=dataIntegrationSet");
        // One row, Alice's field under set 901. Set 902 belongs to another installation.
        assertTrue(out, out.contains("\"total\":1"));
        assertTrue(out, out.contains("\"value\":\"Alice\""));
        assertTrue(out, out.contains("\"dataIntegrationRecordByDataIntegrationRecordId.dataIntegrationSet.processId\":\"import-1\""));
        assertFalse(out, out.contains("Bob"));
    }

    @Test
    public void theFiltersNarrowTheFields() throws SQLException {
        insertRows();
        login();
        // The value filter matches part of the text, since lic is inside Alice.
        assertTrue(run("stage=dataintegrationmanagerstage event=dataIntegrationSet filtersFieldByValue=lic").contains("\"total\":1"));
        assertTrue(run("stage=dataintegrationmanagerstage event=dataIntegrationSet filtersFieldByValue=Zed").contains("\"total\":0"));
        // Set 902 exists but belongs to the other installation, so filtering by it still gives no
        // rows.
        assertTrue(run("stage=dataintegrationmanagerstage event=dataIntegrationSet filtersSetId=902").contains("\"total\":0"));
        // Record 911 holds Alice's field.
        assertTrue(run("stage=dataintegrationmanagerstage event=dataIntegrationSet filtersRecord=911").contains("\"total\":1"));
    }
}
