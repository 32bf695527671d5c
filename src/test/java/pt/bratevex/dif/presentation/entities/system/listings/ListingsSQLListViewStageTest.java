/*
 * Stores listings directly in the DIF tables over JDBC, then asks the listings SQL list view stage
 * for a listing's rows as JSON. The first test also saves a configuration, a column, a filter and
 * a sort through the listing stage. It then replaces the listing's SQL through the
 * characterization form to show that the view runs the current SQL. The second test checks that
 * only rows with CD_LECTIVO 201415 are returned and that an unknown listing id gives JSON null.
 */
package pt.bratevex.dif.presentation.entities.system.listings;

import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;

import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ListingsSQLListViewStageTest extends RunnerTestSupport {

    /** A row a business module would have stored. */
    @SuppressWarnings("deprecation")
    private static void insert(String sql, Object... values) throws Exception {
        // Each insert runs in its own transaction on the repository session's connection and is
        // committed before the stages are called.
        DIFRepositoryFactory.openTransaction();
        try (PreparedStatement statement = DIFRepositoryFactory.getSession().connection().prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
        DIFRepositoryFactory.getSession().getTransaction().commit();
    }

    @Test
    public void aListingWithColumnsFiltersAndSortsGivesTheRowsOfItsSQL() throws Exception {
        insert("insert into DIF.LISTINGCATEGORY (ID, NAME, DISABLED) values (?, ?, ?)", 1, "Reports", false);
        insert("insert into DIF.LISTINGCATEGORY (ID, NAME, DISABLED) values (?, ?, ?)", 2, "Finance", false);
        // The listing's SQL returns every category with a constant CD_LECTIVO of 201415, so the
        // view can return both rows.
        insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL, LISTING_CATEGORY_ID) values (?, ?, ?, ?, ?)", 1, "Categories", "S",
                "select ID, NAME, '201415' CD_LECTIVO from DIF.LISTINGCATEGORY", 1);
        login();
        run("stage=listingstage event=configs rest=POST listingID=1 body={\"name\":\"Default\"}");
        run("stage=listingstage event=selectConfiguration listingInstanceID=1");
        run("stage=listingstage event=columns rest=POST body={\"field\":\"NAME\"}");
        run("stage=listingstage event=filters rest=POST body={\"field\":\"ID\",\"value\":\"1\"}");
        run("stage=listingstage event=sorts rest=POST body={\"field\":\"NAME\",\"direction\":\"ASC\"}");

        // Both inserted categories come back, total 2.
        String out = run("stage=listingssqllistviewstage event=listingData rest=GET listingID=1");
        assertTrue(out, out.contains("\"total\":2") && out.contains("\"NAME\":\"Reports\"") && out.contains("\"NAME\":\"Finance\""));
        // Replaces the SQL with one limited to ID 2, so the next read gives only that row, total
        // 1.
        run("stage=listingstage form=caracterizationForm ajax_mode=true id=1"
                + " sql=select%20NAME,%20'201415'%20CD_LECTIVO%20from%20DIF.LISTINGCATEGORY%20where%20ID%20=%202");
        out = run("stage=listingssqllistviewstage event=listingData rest=GET listingID=1");
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"NAME\":\"Finance\""));
    }

    @Test
    public void theViewListsTheRowsOfSchoolYear201415OnlyAndAnUnknownListingNothing() throws Exception {
        insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL) values (?, ?, ?, ?)", 9, "Years", "S",
                "select 'A' NAME, '201415' CD_LECTIVO from DUAL union select 'B' NAME, '201516' CD_LECTIVO from DUAL");
        String out = run("stage=listingssqllistviewstage event=listingData rest=GET listingID=9");
        // Only the 201415 row of the union is kept. The reply also mentions CD_CURSO, which the
        // SQL itself does not select.
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"NAME\":\"A\"") && out.contains("CD_CURSO"));
        assertTrue(run("stage=listingssqllistviewstage event=listingData rest=GET listingID=99").contains("json: null"));
    }
}
