/*
 * Checks through the runner who sees which news on the news list stage. Posts made as admin
 * through the editor's REST event show only when marked active and, when tied to a group, only to
 * members of that group.
 */
package pt.bratevex.dif.presentation.entities.system.news;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class NewsListTest extends RunnerTestSupport {

    @Test
    public void thePublicActiveNewsOfTheEditorAreListedToEveryone() {
        login();
        run("stage=newseditor event=news rest=POST body={\"title\":\"Opening\",\"active\":\"1\"}");
        run("stage=newseditor event=news rest=POST body={\"title\":\"Draft\"}");
        run("stage=logoutstage");
        // Read after logout, so this is the list a visitor without a session gets; the inactive
        // item must be absent while the active one shows.
        String out = run("stage=newslist event=newsList rest=GET");
        assertTrue(out, out.contains("\"title\":\"Opening\"") && !out.contains("Draft"));
        login();
        assertTrue(run("stage=newslist event=newsList rest=GET").contains("Opening"));
    }

    @Test
    public void theNewsOfAGroupAreListedToItsMembersOnly() {
        login();
        run("stage=groupexplorer event=addGroup groupid=editors fullname=Editors");
        run("stage=groupexplorer event=addUser groupId=editors idToAdd=ddmuser");
        run("stage=newseditor event=news rest=POST body={\"title\":\"ForAdmins\",\"active\":\"1\",\"groups.id\":\"Administrators\"}");
        run("stage=newseditor event=news rest=POST body={\"title\":\"ForEditors\",\"active\":\"1\",\"groups.id\":\"editors\"}");
        String out = run("stage=newslist event=newsList rest=GET");
        // Admin sees the Administrators item but not the editors one, since only ddmuser was added
        // to the editors group.
        assertTrue(out, out.contains("ForAdmins") && !out.contains("ForEditors"));
        run("stage=logoutstage", "stage=loginstage form=login _user=ddmuser _pass=" + PASSWORD);
        out = run("stage=newslist event=newsList rest=GET");
        assertTrue(out, out.contains("ForEditors") && !out.contains("ForAdmins"));
    }
}
