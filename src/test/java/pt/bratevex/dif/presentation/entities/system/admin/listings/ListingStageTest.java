/*
 * Drives the listings stages through the runner: listing rows are written straight into the
 * repository as a business module would store them, then configured through the listing stage's
 * grids and forms and browsed from the listings administration. Two categories are inserted once
 * for the whole class, one enabled and one disabled. configure creates a listing, adds a
 * configuration and makes it the session's current one, which the columns, filters, sorts and
 * summary calls then work on. Each test uses its own listing id, since rows stay in the repository
 * between tests.
 */
package pt.bratevex.dif.presentation.entities.system.admin.listings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ListingStageTest extends RunnerTestSupport {

    /**
     * Static, so it outlives the new instance JUnit builds for each test and the categories are
     * inserted only once.
     */
    private static boolean defined;

    /** Rows a business module would have stored: a category and a listing of the SQL type over a repository table. */
    @SuppressWarnings("deprecation")
    static void insert(String sql, Object... values) throws Exception {
        DIFRepositoryFactory.openTransaction();
        try (PreparedStatement statement = DIFRepositoryFactory.getSession().connection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
        DIFRepositoryFactory.getSession().getTransaction().commit();
    }

    @Before
    public void defineListing() throws Exception {
        // The categories go in before the first test only; the login below is repeated for each
        // test.
        if (!defined) {
            defined = true;
            insert("insert into DIF.LISTINGCATEGORY (ID, NAME, DISABLED) values (?, ?, ?)", 1, "Reports", false);
            insert("insert into DIF.LISTINGCATEGORY (ID, NAME, DISABLED) values (?, ?, ?)", 2, "Old", true);
        }
        login();
    }

    /** A listing of the SQL type over a repository table; gives the ID of its new configuration, now the session's. */
    private String configure(int listingID, String configuration) throws Exception {
        // The listing's SQL picks two columns, which matches the two columns the new configuration
        // reports below.
        insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL, LISTING_CATEGORY_ID) values (?, ?, ?, ?, ?)", listingID, "Categories", "S",
                "select ID, NAME from DIF.LISTINGCATEGORY", 1);
        String out = run("stage=listingstage event=configs rest=POST listingID=" + listingID + " body={\"name\":\"" + configuration + "\"}");
        assertTrue(out, out.contains("\"name\":\"" + configuration + "\",\"colNumbers\":2") && out.contains("\"isCurrentCalc\":\"true\""));
        // The first "id":N in the answer is taken as the new configuration's id.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(out);
        assertTrue(out, id.find());
        // Selecting it is what makes the later calls without a listingInstanceID work on this
        // configuration.
        run("stage=listingstage event=selectConfiguration listingInstanceID=" + id.group(1));
        return id.group(1);
    }

    @Test
    public void aListingIsConfiguredWithColumnsFiltersAndSorts() throws Exception {
        configure(1, "Default");
        String out = run("stage=listingstage event=columns rest=POST body={\"field\":\"NAME\"}");
        // The first column added takes position 1 and is selected with a width of 10.
        assertTrue(out, out.contains("\"field\":\"NAME\",\"position\":1,\"selected\":true,\"colSize\":10"));
        out = run("stage=listingstage event=filters rest=POST body={\"field\":\"ID\",\"value\":\"1\"}");
        // A filter sent without an operation gets "=".
        assertTrue(out, out.contains("\"operation\":\"=\",\"value\":\"1\",\"selected\":true"));
        out = run("stage=listingstage event=sorts rest=POST body={\"field\":\"NAME\",\"direction\":\"DESC\"}");
        assertTrue(out, out.contains("\"field\":\"NAME\",\"position\":1,\"direction\":\"DESC\""));
        out = run("stage=listingstage event=refreshSummary");
        // With one configuration that is current and not being edited, the summary offers
        // createConfig().
        assertTrue(out, out.contains("\"editMode\":\"false\"") && out.contains("\"name\":\"Default\"") && out.contains("createConfig();"));
        // A form post: the caracterization form is saved with the new listing name.
        run("stage=listingstage form=caracterizationForm ajax_mode=true id=1 name=Categories%20by%20name");
        assertTrue(run("stage=listingstage event=caracterizationForm").contains("\"name\":\"Categories by name\""));
    }

    @Test
    public void newColumnsTakeTheNextPlaceAndAWidthByTypeAndUsedFieldsAreNotOfferedAgain() throws Exception {
        configure(2, "Wide");
        run("stage=listingstage event=columns rest=POST body={\"field\":\"NAME\"}");
        String out = run("stage=listingstage event=columns rest=POST body={\"field\":\"ID\"}");
        // The second column takes position 2; its width follows its type, 3 for ID against 10 for
        // NAME above.
        assertTrue(out, out.contains("\"field\":\"ID\",\"position\":2,\"selected\":true,\"colSize\":3"));
        out = run("stage=listingstage event=columnsItems rest=GET");
        // Both fields of the SQL are used as columns, so none is offered.
        assertTrue(out, out.contains("\"total\":0"));
        run("stage=listingstage event=sorts rest=POST body={\"field\":\"ID\",\"direction\":\"ASC\"}");
        out = run("stage=listingstage event=sortsItems rest=GET");
        // ID is already sorted, so only NAME is offered for sorting.
        assertTrue(out, out.contains("\"ID\":\"NAME\"") && !out.contains("\"ID\":\"ID\""));
    }

    @Test
    public void aNewConfigurationBecomesTheCurrentOneAndTheSelectedOneIsThenEdited() throws Exception {
        configure(3, "First");
        run("stage=listingstage event=configs rest=POST body={\"name\":\"Second\"}");
        String out = run("stage=listingstage event=refreshSummary");
        // The summary is now in edit mode, still on the first configuration, and offers the
        // configuration picker.
        assertTrue(out, out.contains("\"editMode\":\"true\"") && out.contains("\"name\":\"First\"") && out.contains("funcselectConfigPicker();"));
    }

    @Test
    public void thePageSettingsSavedComeBackOnThePageForm() throws Exception {
        String id = configure(5, "Page");
        // Saves the page settings of the current configuration through the page form.
        run("stage=listingstage form=pageForm ajax_mode=true colNumbers=3 orientation=H pageSize=A3 showLogoHeader=true showLogoFooter=false");
        String out = run("stage=listingstage event=pageForm listingInstanceID=" + id);
        // Each value saved comes back unchanged when the form is read for that configuration.
        assertTrue(out, out.contains("\"orientation\":\"H\"") && out.contains("\"colNumbers\":3") && out.contains("\"showLogoHeader\":true")
                && out.contains("\"pageSize\":\"A3\"") && out.contains("\"showLogoFooter\":false"));
    }

    @Test
    public void theAdministrationOpensTheFirstEnabledCategoryAndGroupsListingsByTheirNamePath() throws Exception {
        // A listing over a database view; its name holds a group path, "Names", and the listing's
        // own title, "Plain", split by '|'.
        insert("insert into DIF.LISTING (ID, NAME, TYPE, DATABASE_VIEW, LISTING_CATEGORY_ID) values (?, ?, ?, ?, ?)", 4, "Names|Plain", "S",
                "DIF.LISTINGCATEGORY", 1);
        String out = run("stage=listingsadminstage categoryID=2");
        // Category 2 is disabled, so a warning is given and category 1 is opened instead; the
        // listing sits under a "Names" group and opens as "Plain".
        assertTrue(out, out.contains("message: warn: Invalid category") && out.contains("parameter: categoryID = 1")
                && out.contains("{id=category_1_Names, title=Names") && out.contains("jsHandler=function(){openSQLReport(4,'Plain', false);}"));
        // The disabled category is not shown at all.
        assertFalse(out, out.contains("Old"));
    }

    @Test
    public void aListingWithoutACurrentConfigurationListsAndSummarisesItsConfigurations() throws Exception {
        insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL, LISTING_CATEGORY_ID) values (?, ?, ?, ?, ?)", 6, "Stored", "S",
                "select ID, NAME from DIF.LISTINGCATEGORY", 1);
        // A configuration stored straight in the repository, so no session has it as current.
        insert("insert into DIF.LISTINGINSTANCE (ID, NAME, COL_NUMBERS, LISTING_ID) values (?, ?, ?, ?)", 600, "Kept", 2, 6);
        String out = run("stage=listingstage event=configs rest=GET listingID=6");
        assertTrue(out, out.contains("\"name\":\"Kept\"") && out.contains("\"isCurrentCalc\":\"false\""));
        // Selecting with editMode=true puts the summary in edit mode on that configuration.
        run("stage=listingstage event=selectConfiguration editMode=true listingInstanceID=600");
        out = run("stage=listingstage event=refreshSummary");
        assertTrue(out, out.contains("\"editMode\":\"true\"") && out.contains("\"name\":\"Kept\""));
    }
}
