/*
 * Builds the HTML block that a grid's calculated field shows for one file bundle instance, either
 * a stored FileBundleInstance record or a FileBundleRAMInstance held in memory. Both entry points
 * get the instance's files and pass them to render. render counts the uploaded, missing mandatory
 * and pending files in one pass, then writes the instance's name and open state, an optional
 * status line, an optional file list and an optional close or reopen link, as the flags decide.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.filebundle.FileBundleRAMInstance;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The status of a file bundle instance, as its editor shows it: the bundle's name, whether it is
 * open, how many of its files were uploaded (and the mandatory ones missing, the ones waiting for
 * validation), its files when asked, and the link that closes or reopens it.
 */
public class FileBundleInstanceEditorCalcField extends AbstractCalcField {

    /**
     * Written into the link's JavaScript without quotes, as the second argument of
     * changeBundleInstanceState, so it must be a JavaScript expression.
     */
    private final String refreshFunction;
    private final String language;
    private final boolean readonly;
    private final boolean showStatus;
    /**
     * Both are false until their setters are called, so by default no file list and no close link
     * are written.
     */
    private boolean allowClose;
    private boolean showFiles;

    public FileBundleInstanceEditorCalcField(IDIFSession session, String idField, String titleField, String refreshFunction, String language,
            boolean compact, boolean readonly, boolean allowUpload, boolean allowValidate, boolean allowInvalidate, boolean showStatus,
            boolean inline, String updateFunction) {
        this.refreshFunction = refreshFunction;
        this.language = language;
        this.readonly = readonly;
        this.showStatus = showStatus;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    /**
     * Reads the files with a dataset query on fileBundleInstance.id equal to the record's id. The
     * record must be a FileBundleInstance, and a DataSetException comes out as a
     * ConfigurationException.
     */
    @Override
    public String getValue(Object record, String calcFieldID) throws ConfigurationException {
        FileBundleInstance instance = (FileBundleInstance) record;
        try {
            return render(instance.getId().toString(), instance,
                    FileBundleInstanceFile.getDataSetInstance().query().equals("fileBundleInstance.id", instance.getId().toString()).asList());
        } catch (DataSetException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    public String renderFileBundleRAMInstance(FileBundleRAMInstance ramInstance, String calcFieldID) throws ConfigurationException {
        try {
            // A RAM instance may have no id yet; the div id then ends with an empty string and the
            // link passes ''. Its files come from its own dataset, not from a query by id.
            return render(ramInstance.getFileBundleInstance().getId() == null ? "" : ramInstance.getFileBundleInstance().getId().toString(),
                    ramInstance.getFileBundleInstance(), ramInstance.getFiles().query().asList());
        } catch (DataSetException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    private String render(String id, FileBundleInstance instance, List<FileBundleInstanceFile> files) throws ConfigurationException {
        // The texts come from the FileBundleInstanceEditor messages resource, which is read again
        // on each call; a missing key gives null, which is appended as the text "null".
        Map<String, String> messages = AbstractDIFTag.getTagMessages(FileBundleInstanceEditor.class, language);
        int uploaded = 0;
        int missingMandatory = 0;
        int pending = 0;
        StringBuilder list = new StringBuilder("<ul>");
        for (FileBundleInstanceFile file : files) {
            boolean isUploaded = file.getDocumentId() != null;
            uploaded += isUploaded ? 1 : 0;
            // A file without a FileBundleFile never counts as mandatory or pending. For example,
            // take A uploaded and valid, B uploaded and needing validation but neither valid nor
            // invalid, and C mandatory but not uploaded. They give uploaded 2, missingMandatory 1
            // and pending 1, shown as "2/3 filesUploaded | 1 mandatoryMissing | 1
            // pendingValidation" with the message texts in place of the keys.
            missingMandatory += !isUploaded && file.getFileBundleFile() != null && file.getFileBundleFile().isIsMandatory() ? 1 : 0;
            pending += isUploaded && file.getFileBundleFile() != null && file.getFileBundleFile().isHasValidation() && !file.isIsValid()
                    && !file.isIsInvalid() ? 1 : 0;
            // The file's own title is used first; the bundle file's title is used only when the
            // file has none and a bundle file exists.
            String title = file.getTitle() != null || file.getFileBundleFile() == null ? file.getTitle() : file.getFileBundleFile().getTitle();
            list.append("<li>" + StringEscapeUtils.escapeHtml(title) + ": " + messages.get(isUploaded ? "uploaded" : "missing") + "</li>");
        }
        list.append("</ul>");

        StringBuilder b = new StringBuilder("<div class=\"fileBundleInstance\" id=\"fileBundleInstance" + id + "\">");
        b.append("<p><b>" + instance.getFileBundle().getName() + "</b> (" + messages.get(instance.isIsOpen() ? "open" : "closed") + ")</p>");
        // The counts and the list are built even when they are hidden, and each warning span
        // appears only when its count is above zero.
        if (showStatus) {
            b.append("<p>" + uploaded + "/" + files.size() + " " + messages.get("filesUploaded"));
            if (missingMandatory > 0) {
                b.append(" | <span class=\"inlineWarn\">" + missingMandatory + " " + messages.get("mandatoryMissing") + "</span>");
            }
            if (pending > 0) {
                b.append(" | <span class=\"inlineValidating\">" + pending + " " + messages.get("pendingValidation") + "</span>");
            }
            b.append("</p>");
        }
        if (showFiles) {
            b.append(list);
        }
        // The link needs allowClose and not readonly; its text is "close" for an open instance and
        // "reopen" for a closed one.
        if (allowClose && !readonly) {
            b.append("<a href=\"javascript:changeBundleInstanceState('" + id + "'," + refreshFunction + ");\">"
                    + messages.get(instance.isIsOpen() ? "close" : "reopen") + "</a>");
        }
        return b.append("</div>").toString();
    }
}
