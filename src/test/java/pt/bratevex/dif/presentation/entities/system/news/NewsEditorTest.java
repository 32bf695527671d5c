/*
 * Checks the news editor's REST events. A category, an importance and an institution are posted
 * first, and their ids are linked into a news item, which is then changed by PUT, listed by GET
 * and removed by DELETE. The second test shows that news posted under another configId is not
 * listed, and that a newly added user is denied access to the editor.
 */
package pt.bratevex.dif.presentation.entities.system.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class NewsEditorTest extends RunnerTestSupport {

    /**
     * POSTs a JSON body to the given event and returns the first numeric id in the reply, failing
     * the test if none is found.
     */
    private String post(String event, String body) {
        String out = run("stage=newseditor event=" + event + " rest=POST body=" + body);
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(out);
        assertTrue(out, id.find());
        return id.group(1);
    }

    @Test
    public void newsAreCreatedChangedAndDeleted() {
        login();
        String category = post("newscategory", "{\"description\":\"Sports\"}");
        String importance = post("newsimportance", "{\"description\":\"High\"}");
        String institution = post("newsinstitution", "{\"description\":\"School\"}");
        String id = post("news", "{\"title\":\"Opening\",\"newsCategory.id\":\"" + category + "\",\"newsImportance.id\":\"" + importance
                + "\",\"newsInstitution.id\":\"" + institution + "\"}");
        // The PUT sends only id, title and active. The reply keeps the category link from creation
        // and shows active "1" as true.
        String out = run("stage=newseditor event=news rest=PUT body={\"id\":\"" + id + "\",\"title\":\"Opened\",\"active\":\"1\"}");
        assertTrue(out, out.contains("\"title\":\"Opened\"") && out.contains("\"active\":true") && out.contains("\"newsCategory.id\":" + category));
        out = run("stage=newseditor event=news rest=GET");
        // A news item posted without a configId is listed with configId default and archived
        // false.
        assertTrue(out, out.contains("\"title\":\"Opened\"") && out.contains("\"configId\":\"default\"") && out.contains("\"archived\":false"));
        run("stage=newseditor event=news rest=DELETE body={\"id\":\"" + id + "\"}");
        assertFalse(run("stage=newseditor event=news rest=GET").contains("Opened"));
    }

    @Test
    public void onlyTheNewsOfTheConfigurationAreEditedAndOnlyByNewsManagers() {
        login();
        // Posted under configId other, so the default listing leaves it out.
        post("news", "{\"title\":\"Elsewhere\",\"configId\":\"other\"}");
        assertFalse(run("stage=newseditor event=news rest=GET").contains("Elsewhere"));
        ((IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class)).addUser(new DIFUserImpl("bob", "Bob", "bob", null), PASSWORD);
        // Logs in as the user just added to the static identity manager, using the same password;
        // that user's GET is then denied.
        run("stage=loginstage form=login _user=bob _pass=" + PASSWORD);
        assertTrue(run("stage=newseditor event=news rest=GET").contains("access denied"));
    }
}
