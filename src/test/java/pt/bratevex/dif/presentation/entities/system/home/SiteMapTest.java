/*
 * Checks that the site map lists the home stage with its title and value, and leaves out
 * mockupprivatestage for an anonymous request.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class SiteMapTest extends RunnerTestSupport {

    @Test
    public void theSiteMapListsTheStagesTheUserMayOpen() {
        String out = run("stage=sitemap");
        assertTrue(out, out.contains("id=difhomestage, title=Home, value=difhomestage"));
        assertFalse(out, out.contains("mockupprivatestage"));
    }
}
