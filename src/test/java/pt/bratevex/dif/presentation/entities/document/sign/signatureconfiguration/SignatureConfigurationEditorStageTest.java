/*
 * Covers the signature configuration editor stage through the test runner. Each test first creates
 * a configuration and reads its numeric id from the runner output. It then drives the stage's form
 * and events against that id. Reading the configuration back shows whether the form changed it and
 * which steps it holds.
 */
package pt.bratevex.dif.presentation.entities.document.sign.signatureconfiguration;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class SignatureConfigurationEditorStageTest extends RunnerTestSupport {

    /**
     * The trailing space separates the stage from the parameters that callers append to it.
     */
    private static final String STAGE = "stage=SignatureConfigurationEditorStage ";

    /**
     * Creates a configuration and returns its id. The regex keeps only the digits after "json: "
     * and, with (?s), matches across line breaks: an output ending in "json: 42" followed by more
     * lines yields "42". If nothing matches, replaceAll returns the whole output unchanged.
     */
    private String newConfiguration(String name) {
        return run(STAGE + "event=newSignatureConfiguration newSignatureConfigurationName=" + name).replaceAll("(?s).*json: (\\d+).*", "$1");
    }

    @Test
    public void aNewConfigurationIsRenamedAndGetsItsSteps() {
        String id = newConfiguration("Diplomas");
        // All three signature fields are sent, so the form passes validation and the rename is
        // applied.
        String out = run(STAGE + "form=configSignatureForm ajax_mode=true configurationID=" + id
                + " name=Certificates institucionalSignTimming=B institucionalSignature=D personalSignature=E");
        out = run(STAGE + "event=getSignatureConfiguration signatureConfigurationID=" + id);
        assertTrue(out, out.contains("json: {\"name\":\"Certificates\",\"id\":\"" + id + "\"}"));

        // The step's JSON is URL-encoded so that it travels as a single body parameter of the
        // POST.
        run(STAGE + "event=steps rest=POST signatureConfigurationID=" + id + " body="
                + URLEncoder.encode("{\"signatureOrder\":\"1\",\"action\":\"V\",\"signaturePage\":\"1\"}", StandardCharsets.UTF_8));
        out = run(STAGE + "event=steps signatureConfigurationID=" + id);
        // Exactly one step exists. Its action code V is shown with the computed label "Validator"
        // and the profile "funcionarios".
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"action\":\"V\"") && out.contains("\"actionCalc\":\"Validator\"")
                && out.contains("\"profileId\":\"funcionarios\""));
    }

    @Test
    public void aFormMissingRequiredValuesChangesNothing() {
        String id = newConfiguration("Declarations");
        // Only the name is sent. The form fails on the required personal signature field, and the
        // stored name stays "Declarations".
        String out = run(STAGE + "form=configSignatureForm ajax_mode=true configurationID=" + id + " name=Changed");
        assertTrue(out, out.contains("parameter error: personalsignature: required"));
        out = run(STAGE + "event=getSignatureConfiguration signatureConfigurationID=" + id);
        assertTrue(out, out.contains("\"name\":\"Declarations\""));
    }

    @Test
    public void withoutAConfigurationThereAreNoStepsAndWithoutANameNoNewConfiguration() {
        // Without signatureConfigurationID the steps event answers null. Without a name,
        // newSignatureConfiguration also answers null.
        assertTrue(run(STAGE + "event=steps").contains("json: null"));
        assertTrue(run(STAGE + "event=newSignatureConfiguration").contains("json: null"));
    }

    @Test
    public void theFormStoresWhoSignsAndWhen() {
        String id = newConfiguration("Minutes");
        run(STAGE + "form=configSignatureForm ajax_mode=true configurationID=" + id
                + " name=Minutes institucionalSignTimming=E institucionalSignature=N personalSignature=D");
        String out = run(STAGE + "event=availableConfigSignature");
        // The listing echoes the three stored codes, E, N and D, together with the name, so each
        // form field reaches storage.
        assertTrue(out, out.contains("{\"id\":" + id + ",\"institucionalSignTimming\":\"E\",\"institucionalSignature\":\"N\",\"name\":\"Minutes\",\"personalSignature\":\"D\"}"));
    }
}
