/*
 * Exercises forums made directly through ForumsManager and then used by requests to forumviewer,
 * topicviewer and forunsbo. forum creates one forum per process instance and clears the repository
 * session, and firstID pulls the first id out of a JSON response. The tests cover the creator's
 * view and the topic life cycle, refusal of non-members and anonymous users, a plain member's
 * limits, a creator shown by id, and the one-forum-per-instance rule. Each test uses its own
 * instance number, since a repeated one throws ForumException.
 */
package pt.bratevex.dif.presentation.entities.system.foruns.api;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Forum;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ForumViewerTest extends RunnerTestSupport {

    static {
        beginBehindTheLicence();
    }

    /** A forum made by the manager, as a business process would, outside the requests that follow. */
    private static Forum forum(String processInstance) throws Exception {
        // The creator is admin, which is why the logged-in admin later sees admin rights.
        Forum forum = ForumsManager.getInstance().createForum("order", processInstance, "About order " + processInstance, "admin");
        // Cleared after creating, so the requests that follow don't work on the objects this call
        // made.
        DIFRepositoryFactory.getSession().clear();
        return forum;
    }

    private static String firstID(String out) {
        // Returns the first id in the output, so it relies on the wanted id being printed first.
        Matcher matcher = Pattern.compile("\"id\":(\\d+)").matcher(out);
        assertTrue(out, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void aTopicIsOpenedClosedAndReopenedInAForumOfTheManager() throws Exception {
        Long forumID = forum("1").getId();
        login();
        String out = run("stage=forumviewer forumId=" + forumID);
        // The creator has admin rights but not moderator rights.
        assertTrue(out, out.contains("result: forumCreator = DIF Administrator") && out.contains("property: isAdmin = true")
                && out.contains("property: isModerator = false"));
        // A new forum already holds a topic with the welcome text.
        assertTrue(out, run("stage=forumviewer event=topics rest=GET forumId=" + forumID).contains("Welcome to the forum!"));

        out = run("stage=forumviewer event=topics rest=POST forumId=" + forumID
                + " body={\"title\":\"Delivery\",\"description\":\"When?%5Cn%5CnToday.\"}");
        // The description's two escaped line breaks come back as a single <br/>, and a new topic
        // is open.
        assertTrue(out, out.contains("When?<br/>Today.") && out.contains("\"isOpen\":true"));
        String topicID = firstID(out);
        assertTrue(run("stage=forumviewer event=closeTopicAjax forumId=" + forumID + " topicID=" + topicID).contains("json: true"));
        out = run("stage=forumviewer event=topics rest=GET forumId=" + forumID);
        // Once a topic is closed, the list offers a link to open it again.
        assertTrue(out, out.contains("openTopic('" + topicID + "')"));
        assertTrue(run("stage=forumviewer event=openTopicAjax forumId=" + forumID + " topicID=" + topicID).contains("json: true"));
        assertTrue(run("stage=topicviewer topicId=" + topicID).contains("result: topicCreator = DIF Administrator"));
        assertTrue(run("stage=forunsbo event=foruns rest=GET").contains("\"title\":\"About order 1\""));
        assertTrue(run("stage=forunsbo event=topics rest=GET").contains("\"title\":\"Delivery\""));
        // The creator is listed as a member with role A.
        assertTrue(run("stage=forunsbo event=members rest=GET").contains("\"userId\":\"admin\",\"role\":\"A\""));
    }

    @Test
    public void aUserWhoIsNoMemberIsRefused() throws Exception {
        Long forumID = forum("2").getId();
        ((IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class)).addUser(new DIFUserImpl("bob", "Bob", "bob", null), PASSWORD);
        run("stage=loginstage form=login _user=bob _pass=" + PASSWORD);
        String out = run("stage=forumviewer forumId=" + forumID);
        // A user who is not a member is redirected home, both from the viewer and from the topic
        // data.
        assertTrue(out, out.contains("redirect: difhomestage") && out.contains("You have no access to this forum."));
        out = run("stage=forumviewer event=topics rest=GET forumId=" + forumID);
        assertTrue(out, out.contains("redirect: difhomestage") && !out.contains("Welcome"));
        run("stage=logoutstage");
        out = run("stage=forumviewer forumId=" + forumID);
        // With no session at all, the refusal changes to an invalid access notice.
        assertTrue(out, out.contains("Invalid access - Invalid access"));
    }

    @Test
    public void aPlainMemberNeitherManagesTopicsNorBecomesAdmin() throws Exception {
        Forum forum = forum("5");
        Long forumID = forum.getId();
        login();
        String topicID = firstID(run("stage=forumviewer event=topics rest=POST forumId=" + forumID + " body={\"title\":\"Stock\",\"description\":\"Low\"}"));
        run("stage=logoutstage");
        ((IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class)).addUser(new DIFUserImpl("carl", "Carl", "carl", null), PASSWORD);
        // Adds the user with the role value ForumRoles.USER stores, then clears the session before
        // that user logs in.
        ForumsManager.getInstance().createMember(forum, "carl", ForumRoles.USER.toDb());
        DIFRepositoryFactory.getSession().clear();
        run("stage=loginstage form=login _user=carl _pass=" + PASSWORD);
        String out = run("stage=forumviewer forumId=" + forumID);
        assertTrue(out, out.contains("property: isAdmin = false") && out.contains("property: canDeleteTopic = false"));
        out = run("stage=forumviewer event=topics rest=GET forumId=" + forumID);
        // The member sees the topic but no close link, and a request to close it returns false.
        assertTrue(out, out.contains("\"title\":\"Stock\"") && !out.contains("closeTopic('"));
        assertTrue(run("stage=forumviewer event=closeTopicAjax forumId=" + forumID + " topicID=" + topicID).contains("json: false"));
        // Viewing the forum again still reports no admin rights, so visiting does not grant them.
        assertTrue(run("stage=forumviewer forumId=" + forumID).contains("property: isAdmin = false"));
    }

    @Test
    public void aCreatorWithoutAFullNameIsShownByID() throws Exception {
        // Created without forum(), so the session is not cleared. This creator has no full name,
        // and the viewer shows the id instead.
        Long forumID = ForumsManager.getInstance().createForum("order", "4", "About order 4", "ddmuser").getId();
        run("stage=loginstage form=login _user=ddmuser _pass=" + PASSWORD);
        assertTrue(run("stage=forumviewer forumId=" + forumID).contains("result: forumCreator = ddmuser"));
    }

    @Test(expected = ForumException.class)
    public void aProcessInstanceHasOneForumOnly() throws Exception {
        forum("3");
        // The second create for instance 3 throws ForumException.
        forum("3");
    }
}
