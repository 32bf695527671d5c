/*
 * Tests the cache explorer's listing and its PUT action on the configurations cache. Clearing
 * resets the cache's age to 0s, and any other action leaves the age untouched.
 */
package pt.bratevex.dif.presentation.entities.system.admin.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class CacheExplorerTest extends RunnerTestSupport {

    /**
     * "clear" appears only once in this string, so replace swaps just the action.
     */
    private static final String CLEAR = "stage=cacheexplorer event=caches rest=PUT body={\"id\":\"configurations\",\"action\":\"clear\"}";

    @Test
    public void theBoundCachesAreListedAndOneIsCleared() {
        login();
        String out = run("stage=cacheexplorer event=caches");
        assertTrue(out, out.contains("\"id\":\"configurations\""));
        // Each listed cache carries a Clear link that calls clearCache with its id.
        assertTrue(out, out.contains("clearCache('configurations');\\\">Clear<"));
        out = run(CLEAR);
        assertTrue(out, out.contains("\"success\":true"));
        assertTrue(out, out.contains("\"cacheDate\":\"0s\""));
    }

    @Test
    public void anotherActionLeavesTheCacheAsItWas() throws InterruptedException {
        login();
        run(CLEAR);
        // Waits over a second after a clear, so an untouched cache no longer reports 0s.
        Thread.sleep(1100);
        String out = run(CLEAR.replace("clear", "none"));
        assertTrue(out, out.contains("\"id\":\"configurations\""));
        assertFalse(out, out.contains("\"cacheDate\":\"0s\""));
    }
}
