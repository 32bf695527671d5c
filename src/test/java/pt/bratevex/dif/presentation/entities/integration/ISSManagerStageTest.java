/*
 * Exercises the integration stage that manages two development instances. The stage lists the
 * instances, selects one and shows its execution statistics fed by a data generator. It also saves
 * worker and threshold settings, which are applied at once but written to the configuration store
 * only when persistConfig is true. Tests log in first and select an instance by issID before
 * saving.
 */
package pt.bratevex.dif.presentation.entities.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.utils.config.IConfigurations;

public class ISSManagerStageTest extends RunnerTestSupport {

    static {
        // Set in a static block so developer mode is on before any test runs.
        System.setProperty("DIFStartupConfiguration.developerMode", "true");
    }

    /**
     * Both ids extend the generator's instance prefix, so they name the instances the generator
     * creates.
     */
    private static final String INSTANCE1 = ISSDevelopmentDataGenerator.DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID + "Instance1";
    private static final String INSTANCE2 = ISSDevelopmentDataGenerator.DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID + "Instance2";

    /**
     * A complete issconfigs form. Tests edit single values of it with replace.
     */
    private static final String SAVE = "stage=issmanagerstage form=issconfigs ajax_mode=true newmaxActiveWorkers=4 newmaximumExecutionTime=9000"
            + " newmaximumThreshold=50 newminimumExecutionTime=100 newminimumThreshold=2";

    @Test
    public void theGeneratorFeedsAnInstanceWhoseStatisticsTheStageShows() throws InterruptedException {
        login();
        String out = run("stage=issmanagerstage");
        // With no issID given, the first instance is preselected and the list offers both
        // instances.
        assertTrue(out, out.contains("parameter: issID = " + INSTANCE1) && out.contains("property: iSSList = [" + INSTANCE1 + "=" + INSTANCE1 + ", " + INSTANCE2));
        run("stage=issmanagerstage issID=" + INSTANCE2);
        String data = "stage=dashboardmanagerserver event=indicatorData managerID=ISSDashBoardManager" + INSTANCE2 + " areaID=ISS indicatorID=ISS.BY_MINUTE_EXECUTION";
        // Opened between selecting the instance and polling, before the dashboard data is read.
        run("stage=profilechooser");
        // Polls up to 40 times at 250 ms, so about 10 seconds, until the indicator reports a
        // value.
        for (int wait = 0; wait < 40 && !run(data).contains("\"value\":\""); wait++) {
            Thread.sleep(250);
        }
        // The value must start with a non-zero digit, so at least one execution was counted.
        assertTrue(run(data), Pattern.compile("\"value\":\"[1-9]").matcher(run(data)).find());
        out = run("stage=issmanagerstage event=getstats");
        assertTrue(out, out.contains("\"maxActiveWorkers\":10") && out.contains("\"meanExecutionTime\":"));
    }

    @Test
    public void savedSettingsAreAppliedAndOnlyPersistedWhenAsked() throws Exception {
        login();
        // Selects the instance and saves in one run without persisting. The form values are then
        // shown, but the store still lacks maxActiveWorkers.
        run("stage=issmanagerstage issID=" + INSTANCE1, SAVE + " persistConfig=false");
        String out = run("stage=issmanagerstage");
        assertTrue(out, out.contains("parameter: newmaxActiveWorkers = 4") && out.contains("parameter: newmaximumExecutionTime = 9000")
                && out.contains("parameter: newminimumThreshold = 2"));
        IConfigurations store = DIFIoCRegistry.get(IConfigurations.class);
        assertEquals(null, store.readConfiguration("ISS", INSTANCE1).getProperty("maxActiveWorkers"));
        // With persistConfig=true, the store holds the new 5 and the other form values such as
        // maximumThreshold 50.
        run(SAVE.replace("newmaxActiveWorkers=4", "newmaxActiveWorkers=5") + " persistConfig=true");
        Properties stored = store.readConfiguration("ISS", INSTANCE1);
        assertEquals("5", stored.getProperty("maxActiveWorkers"));
        assertEquals("50", stored.getProperty("maximumThreshold"));
        // An empty worker count fails as required. The later stats still show 5, so a failed save
        // leaves the applied settings unchanged.
        out = run(SAVE.replace("newmaxActiveWorkers=4", "newmaxActiveWorkers="));
        assertTrue(out, out.contains("parameter error: newmaxactiveworkers: required"));
        assertTrue(run("stage=issmanagerstage event=getstats").contains("\"maxActiveWorkers\":5"));
    }
}
