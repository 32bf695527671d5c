/*
 * Tests the file bundle explorer, bundle editor and bundle instance editor stages. bundleWithACV
 * builds, through REST requests, a file type and a bundle with one mandatory, versioned file that
 * needs validation. instanceOf creates an instance and opens it to the sessions allowed to edit
 * that bundle, and addDocument stores documents to attach. Request bodies are URL-encoded by body,
 * and replies are read by json or jsonText from the line after json:. The logged-in session must
 * make the bundle before instanceOf runs, since that is what grants it the instance.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.SessionManagerImpl;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleEditor;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceEditor;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class FileBundlesTest extends RunnerTestSupport {

    /** The JSON text an AJAX request printed. */
    private static String jsonText(String output) {
        // Fails with the whole output when no JSON was printed, instead of reading from index 5
        // when indexOf gives -1.
        assertTrue(output, output.contains("json: "));
        int start = output.indexOf("json: ") + 6;
        return output.substring(start, output.indexOf('\n', start));
    }

    private static JSONObject json(String output) {
        return new JSONObject(jsonText(output));
    }

    private static String body(String json) {
        // Only braces, quotes and spaces are encoded, which covers the bodies here. For example,
        // {"name":"PDF"} becomes %7B%22name%22:%22PDF%22%7D.
        return json.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22").replace(" ", "%20");
    }

    /** A bundle with one versioned, validated and mandatory CV of a new PDF type; gives the bundle's ID. */
    private long bundleWithACV() {
        long type = json(run("stage=FileBundlesExplorer event=fileTypes rest=POST body=" + body("{\"name\":\"PDF\",\"mimeTypes\":\"application/pdf\",\"maxFileSize\":1000}")))
                .getJSONObject("result").getLong("id");
        long bundle = json(run("stage=FileBundlesExplorer event=fileBundles rest=POST body=" + body("{\"name\":\"Application\"}")))
                .getJSONObject("result").getLong("id");
        // Ties the file to the new type through fileType.id, and sets the flags that make it
        // required, versioned and subject to validation.
        run("stage=FileBundleEditorStage fileBundleID=" + bundle + " event=files rest=POST body="
                + body("{\"title\":\"CV\",\"fileType.id\":" + type + ",\"isVersioned\":true,\"hasValidation\":true,\"isMandatory\":true}"));
        return bundle;
    }

    /**
     * An instance of the bundle, open to the session that made the bundle (this test's) as the page
     * showing its editor makes it.
     */
    private String instanceOf(long bundle) throws Exception {
        // Created directly through the manager, so no page has yet opened it to any session.
        String instance = FileBundleManager.getInstance().createInstance(bundle).getId().toString();
        // Casts to the concrete session manager to reach all sessions. Each session allowed to
        // edit the bundle, which includes the session that made it, is allowed this instance.
        for (IDIFSession session : ((SessionManagerImpl) DIFIoCRegistry.get(ISessionManager.class)).getSessions()) {
            if (FileBundleEditor.getAllowedEditFileBundleIDList(session).contains(bundle)) {
                FileBundleInstanceEditor.allowEditFileBundleInstanceID(session, instance);
            }
        }
        return instance;
    }

    /** A document uploaded by the session's user (admin). */
    private static long addDocument() throws Exception {
        // admin matches the logged-in user, as the attach check below requires.
        return addDocument("admin");
    }

    private static long addDocument(String creator) throws Exception {
        DocumentRepositoryEntry document = new DocumentRepositoryEntry();
        document.setCreatorID(creator);
        document.setName("cv.pdf");
        document.setBytes("%PDF".getBytes());
        return DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(document, null).getId();
    }

    @Test
    public void anInstanceIsFilledItsHistoryKeptAndItsStateChanged() throws Exception {
        login();
        String instance = instanceOf(bundleWithACV());
        JSONObject file = json(run("stage=FileBundleInstanceEditorStage event=files rest=GET fileBundleInstanceID=" + instance)).getJSONArray("result").getJSONObject(0);
        // A mandatory file with no document shows up as missing.
        assertTrue(file.getString("status"), file.getString("status").contains("Mandatory file missing"));
        String put = "stage=FileBundleInstanceEditorStage event=files rest=PUT fileBundleInstanceID=" + instance + " body=";
        // A document created by ddmuser is refused, because only one's own uploads may be
        // attached.
        String out = run(put + body("{\"id\":" + file.getLong("id") + ",\"documentID\":\"" + addDocument("ddmuser") + "\"}"));
        assertTrue(out, out.contains("\"success\":false,\"message\":\"Only a document that you uploaded can be attached.\""));
        run(put + body("{\"id\":" + file.getLong("id") + ",\"documentID\":\"" + addDocument() + "\"}"));
        long second = addDocument();
        // The first attach became version 1. This second one, sent with validate, becomes version
        // 2 and is valid.
        file = json(run(put + body("{\"id\":" + file.getLong("id") + ",\"documentID\":\"" + second + "\",\"action\":\"validate\"}"))).getJSONObject("result");
        assertEquals(2, file.getInt("version"));
        assertTrue(file.getBoolean("isValid"));
        JSONObject history = json(run("stage=FileBundleInstanceEditorStage event=fileHistory fileBundleInstanceID=" + instance + " fileBundleInstanceFileID=" + file.getLong("id")));
        // The history holds only the earlier version, 1.
        assertEquals(1, history.getInt("total"));
        assertEquals(1, history.getJSONArray("result").getJSONObject(0).getInt("version"));
        // Changing the state of the open instance closes it, so isOpen reads false.
        assertEquals("false", json(run("stage=FileBundleInstanceEditorStage event=changeBundleInstanceState fileBundleInstanceID=" + instance)).getString("isOpen"));
        // The status event takes its context as encoded JSON holding the instance id and the
        // permission flags.
        String context = DIFEncryptator.encode("{\"instanceID\":\"" + instance + "\",\"readonly\":false,\"allowUpload\":true,\"allowValidate\":true,"
                + "\"allowInvalidate\":true,\"allowClose\":true,\"showFiles\":true}");
        // The reply is a JSON string, so it is wrapped in brackets and parsed as a one-item array
        // to unquote it.
        out = new JSONArray("[" + jsonText(run("stage=FileBundleInstanceEditorStage event=FileBundleInstanceStatus fileUploadInstanceContext=" + context)) + "]").getString(0);
        assertTrue(out, out.contains("<b>Application</b> (closed)"));
        // 1/1 counts the single mandatory CV as uploaded.
        assertTrue(out, out.contains("1/1 files uploaded"));
        assertTrue(out, out.contains("Reopen the bundle"));
    }

    @Test
    public void aFileIsValidatedOnlyOnceUploadedAndNotTwice() throws Exception {
        login();
        String instance = instanceOf(bundleWithACV());
        long file = json(run("stage=FileBundleInstanceEditorStage event=files rest=GET fileBundleInstanceID=" + instance)).getJSONArray("result").getJSONObject(0).getLong("id");
        String put = "stage=FileBundleInstanceEditorStage event=files rest=PUT fileBundleInstanceID=" + instance + " body=";
        // Validating before any document is attached is refused.
        assertTrue(run(put + body("{\"id\":" + file + ",\"action\":\"validate\"}")).contains("The file cannot be validated now"));
        run(put + body("{\"id\":" + file + ",\"documentID\":\"" + addDocument() + "\",\"action\":\"validate\"}"));
        // A second validate on the file that is already validated is refused too.
        assertTrue(run(put + body("{\"id\":" + file + ",\"action\":\"validate\"}")).contains("The file cannot be validated now"));
        String status = json(run(put + body("{\"id\":" + file + ",\"action\":\"invalidate\"}"))).getJSONObject("result").getString("status");
        // Invalidating is accepted, and the status shows it as an inline error.
        assertTrue(status, status.startsWith("<div class=\"dividedArea\"><p class=\"inlineError\">Invalidated"));
    }

    @Test
    public void aBundleIsEditedOnlyByTheSessionThatMadeIt() {
        login();
        long bundle = bundleWithACV();
        // Sets allowOtherFiles through the attributes form, whose field names start with the form
        // name.
        run("stage=FileBundleEditorStage form=fileBundleAttribs ajax_mode=true fileBundleAttribsallowOtherFiles=true fileBundleID=" + bundle);
        assertTrue(json(run("stage=FileBundleEditorStage event=getFileBundle fileBundleID=" + bundle)).getBoolean("allowOtherFiles"));
        // newFileBundle replies with the new bundle's id as bare JSON text, and reading that
        // bundle is refused to this session.
        String other = jsonText(run("stage=FileBundleEditorStage event=newFileBundle newFileBundleName=Other"));
        String out = run("stage=FileBundleEditorStage event=getFileBundle fileBundleID=" + other);
        assertTrue(out, out.contains("You cannot access this file bundle."));
        // The bundle id with 000 appended is used as an instance id that no session was allowed,
        // so it is refused as well.
        out = run("stage=FileBundleInstanceEditorStage event=files fileBundleInstanceID=" + bundle + "000");
        assertTrue(out, out.contains("You cannot access this file bundle."));
    }

    @Test
    public void bundlesAndTypesAreFilteredByText() {
        login();
        bundleWithACV();
        String out = run("stage=FileBundlesExplorer event=fileTypes fileTypeFilterFormText=pdf");
        // The matched text is bolded in the description, and the slash of the closing tag appears
        // escaped in the JSON output.
        assertTrue(out, out.contains("\"desc\":\"<b>PDF<\\/b>"));
        // No bundle name contains this text, so total is 0.
        assertEquals(0, json(run("stage=FileBundlesExplorer event=fileBundles fileBundleFilterFormText=nothing-like-it")).getInt("total"));
    }
}
