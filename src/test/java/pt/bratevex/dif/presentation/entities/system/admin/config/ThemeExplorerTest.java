/*
 * Drives the theme explorer and theme editor through run commands after login, and checks the
 * printed grid output as text. addTheme posts a theme and pulls its numeric id from the reply. The
 * tests then pass that id as a parameter to duplicate, edit, export, import, activate and
 * deactivate the theme. In the first test the export must come before the import, because the
 * import reads the file the export wrote.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ThemeExplorerTest extends RunnerTestSupport {

    /**
     * Theme configuration already escaped as a JSON string value, because addTheme places it
     * inside the quoted configuration field of the request body. It holds one COLOR variable with
     * a value and one BACKGROUND_IMAGE variable without one.
     */
    private static final String CONFIGURATION = "{\\\"sections\\\":[{\\\"name\\\":\\\"General\\\",\\\"groups\\\":[{\\\"name\\\":\\\"Colours\\\","
            + "\\\"variables\\\":[{\\\"id\\\":\\\"primary\\\",\\\"type\\\":\\\"COLOR\\\",\\\"value\\\":\\\"#0000ff\\\"},"
            + "{\\\"id\\\":\\\"logo\\\",\\\"type\\\":\\\"BACKGROUND_IMAGE\\\"}]}]}]}";

    /** Adds a theme through the grid and gives its id. */
    private String addTheme(String name, String configuration) {
        String out = run("stage=themeexplorer event=themes rest=POST body={\"name\":\"" + name + "\",\"configuration\":\"" + configuration + "\"}");
        // Only the first "id": number in the reply is taken.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(out);
        // Passing the output as the message shows the whole reply when no id is found.
        assertTrue(out, id.find());
        return id.group(1);
    }

    @Test
    public void aThemeIsDuplicatedEditedExportedAndImportedAgain() throws IOException {
        login();
        String blue = addTheme("Blue", CONFIGURATION);
        run("stage=themeexplorer event=duplicateTheme themeIDToDuplicate=" + blue);
        String out = run("stage=themeexplorer event=themes");
        assertTrue(out, out.contains("\"name\":\"Blue copy\""));
        Path logo = Files.write(Files.createTempFile("logo", ".png"), new byte[] {1, 2, 3});
        // Editor fields are named variable plus the variable id, and %23ff0000 is the URL-encoded
        // #ff0000. The @ followed by the temporary file's path names the logo file.
        run("stage=themeeditor form=themeForm id=" + blue + " variableprimary=%23ff0000 variablelogo=@" + logo);
        out = run("stage=themeexplorer event=themes");
        // The configuration is stored as an escaped string inside the row, hence the backslashed
        // quotes. The logo only has to have gained a value.
        assertTrue(out, out.contains("\\\"value\\\":\\\"#ff0000\\\""));
        assertTrue(out, out.contains("BACKGROUND_IMAGE\\\",\\\"value\\\":\\\""));
        out = run("stage=themeexplorer document=exportTheme themeIDToExport=" + blue);
        assertTrue(out, out.contains("document: Blue.theme (application/json)"));
        String plain = addTheme("Plain", "{}");
        // Imports the file the export wrote under target/documents into the Plain theme, whose
        // configuration was empty, so it should then carry the red colour.
        run("stage=themeexplorer form=importThemeForm themeIDToImport=" + plain + " importThemeFile=@target/documents/Blue.theme");
        out = run("stage=themeexplorer event=themes");
        // Cuts the output from the Plain row's id up to its first name key. The colour check then
        // looks only at that row's configuration, which comes before the name as the row layout
        // below shows.
        String row = out.substring(out.indexOf("\"id\":" + plain + ","));
        assertTrue(out, row.substring(0, row.indexOf("\"name\"")).contains("#ff0000"));
    }

    @Test
    public void anActivatedThemeIsTheConfiguredOneUntilDeactivated() {
        login();
        String red = addTheme("Red", "{}");
        // Passing newThemeID activates the theme, so its row reads active true and its Activate
        // link is disabled.
        run("stage=themeexplorer newThemeID=" + red);
        String out = run("stage=themeexplorer event=themes");
        assertTrue(out, out.contains("\"id\":" + red + ",\"configuration\":\"{}\",\"name\":\"Red\",\"active\":\"true\""));
        assertTrue(out, out.contains("title=\\\"Activate\\\" class=\\\"isDisabled\\\">Activate"));
        // noTheme=true deactivates the theme again.
        run("stage=themeexplorer noTheme=true");
        assertTrue(run("stage=themeexplorer event=themes").contains("\"name\":\"Red\",\"active\":\"false\""));
    }

    @Test
    public void noDocumentIsExportedForAnUnknownTheme() {
        login();
        // 999999 is an id that no test here creates, so nothing is exported.
        assertTrue(run("stage=themeexplorer document=exportTheme themeIDToExport=999999").contains("document: none"));
    }
}
