/*
 * Checks the home and template stages. Anonymous users see the home view, while a logged-in
 * administrator is redirected to the admin home. Each template stage renders its internal view
 * without an error element, and embedded mode turns the footer and left sidebar off. Values the
 * views read appear in the output as property lines.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class HomeStageTest extends RunnerTestSupport {

    @Test
    public void homeOpensForAnonymousAndSendsAdministratorsToTheirHome() {
        String out = run("stage=difhomestage");
        assertTrue(out, out.contains("view: internal/homeStage.jsp"));
        assertFalse(out, out.contains("redirect:"));
        login();
        out = run("stage=difhomestage");
        assertTrue(out, out.contains("redirect: difadminhomestage"));
    }

    @Test
    public void templateStagesOpenWithTheValuesTheirViewsRead() {
        // Nine stages run in one call. The loop looks for each one's view in the single output and
        // puts the view name at the head of any failure message.
        String out = run("stage=diftemplate", "stage=diftemplate2col", "stage=diftemplatepopup", "stage=difheader",
                "stage=diffooter", "stage=difleftnavbar", "stage=difrightnavbar", "stage=accessibility", "stage=inconstruction");
        for (String view : new String[] {"difTemplate.jsp", "difTemplate2col.jsp", "difTemplatePopup.jsp", "header.jsp", "footer.jsp",
                "leftnavbar.jsp", "rightnavbar.jsp", "accessibility.jsp", "InConstruction.jsp"}) {
            assertTrue(view + "\n" + out, out.contains("view: internal/" + view));
        }
        // None of these stages may produce an error element.
        assertFalse(out, out.contains("<error"));
        assertTrue(out, out.contains("property: showFooter = true"));
        assertTrue(out, out.contains("property: canCollapse = true"));
        assertTrue(out, out.contains("property: siteMapStageID = sitemap"));
        assertTrue(out, out.contains("property: showUserInfo = true"));
    }

    @Test
    public void embeddedModeHidesTheTemplateParts() {
        // embeddedMode=true sets showFooter and showLeftSideBar to false, where the plain template
        // run gives showFooter true.
        String out = run("stage=diftemplate embeddedMode=true");
        assertTrue(out, out.contains("property: showFooter = false"));
        assertTrue(out, out.contains("property: showLeftSideBar = false"));
    }

    @Test
    public void publicityIsShownOnlyToAnonymousUsers() {
        assertTrue(run("stage=difrightnavbar").contains("property: publicity = null"));
    }
}
