/*
 * Checks the messages explorer. A message listed for the cache explorer stage can be changed
 * through a REST PUT, after which the cache explorer shows the new text, and setting it empty
 * brings the default back. A saved template is returned by getTemplateContent for its language and
 * is also returned by the dashboard stage that reads that help template. Value and label filters,
 * and the selected item, narrow the message list.
 */
package pt.bratevex.dif.presentation.entities.system.messages;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class MessagesExplorerTest extends RunnerTestSupport {

    private static final String LIST = "stage=messagesexplorer event=messagesLists selectedItem=dif:difadmin:cacheservice:cacheexplorer";

    /**
     * PUTs a new value for the cache explorer's clear label. An empty value makes the stage show
     * Clear again.
     */
    private String change(String value) {
        return run(LIST + " rest=PUT body={\"id\":\"STAGE___cacheexplorer___clear\",\"value\":\"" + value + "\"}");
    }

    @Test
    public void aMessageChangedIsWhatTheStageReadsNext() {
        login();
        assertTrue(run(LIST).contains("{\"name\":\"STAGE___cacheexplorer___clear\",\"label\":\"clear\",\"value\":\"Clear\",\"group\":\"STAGE\"}"));
        change("Empty%20it");
        assertTrue(run("stage=cacheexplorer event=caches").contains("clearCache('configurations');\\\">Empty it<"));
        assertTrue(run(LIST).contains("\"value\":\"Empty it\""));
        change("");
        assertTrue(run("stage=cacheexplorer event=caches").contains("clearCache('configurations');\\\">Clear<"));
    }

    @Test
    public void aTemplateSavedIsTheContentGivenNext() {
        login();
        // templateID puts a display name before ### and the template path after it, and reading
        // the template back uses only the path.
        run("stage=messagesexplorer form=contentForm ajax_mode=true templateID=Mail:Welcome###templates/welcome.html templateLanguage=en htmlEditor=<p>Hi</p>");
        String out = run("stage=messagesexplorer event=getTemplateContent templateID=templates/welcome.html templateLanguage=en");
        // The JSON answer escapes the slash in the closing tag.
        assertTrue(out, out.contains("json: \"<p>Hi<\\/p>\""));
        out = run("stage=messagesexplorer event=getTemplateContent templateID=templates/welcome.html templateLanguage=pt");
        // Only the en version was saved, so reading pt fails with a FileNotFoundException.
        assertTrue(out, out.contains("FileNotFoundException"));
    }

    @Test
    public void aTemplateSavedIsWhatThePagesShowNext() {
        login();
        run("stage=messagesexplorer form=contentForm ajax_mode=true templateID=DDM:Help###templates/ddm/sqlEditorHelp.html templateLanguage=en htmlEditor=<p>Saved</p>");
        String out = run("stage=dashboardmanagerserver event=editIndicatorHelp");
        assertTrue(out, out.contains("json: \"<p>Saved<\\/p>\""));
    }

    @Test
    public void theFiltersAndSelectionsNarrowTheList() {
        login();
        assertTrue(run(LIST + " messageValueFilter=nothing").contains("\"total\":0"));
        // The label filter cle matches only the clear message, total 1.
        assertTrue(run(LIST + " messageLabelFilter=cle").contains("\"total\":1"));
        // Selecting just the parent item dif:difadmin lists no messages.
        assertTrue(run("stage=messagesexplorer event=messagesLists selectedItem=dif:difadmin").contains("\"total\":0"));
    }
}
