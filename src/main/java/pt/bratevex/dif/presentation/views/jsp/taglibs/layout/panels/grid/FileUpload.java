package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.utils.extensions.document.AbstractDocumentRepository;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column to download a record's document (of the repository) and to upload a file for it:
 * a link to the document and a form that posts the document's id, the record's business id and
 * the file chosen.
 */
public class FileUpload extends AbstractCalcField {

    private final String attribute;
    private final String businessIdValue;
    private final String formName;
    private final String formAction;
    private final String formDocumentId;
    private final String formBusinessId;
    private final String formFileId;
    private final String acceptedFileTypes;
    private final String cssClass;
    private final boolean showDownload;
    private final String uploadTitle;
    private String downloadText;

    /**
     * @param attribute         the record's attribute with the document's id
     * @param businessIdValue   the record's attribute with its business id
     * @param formName          the upload form's name
     * @param formAction        where the form posts to
     * @param formDocumentId    the form's field with the document's id
     * @param formBusinessId    the form's field with the business id
     * @param formFileId        the form's file field
     * @param acceptedFileTypes the file types the file field takes (its "accept"), or null for any
     * @param cssClass          the column's CSS class, or null
     * @param showDownload      whether a record with a document gets the link that downloads it
     * @param uploadTitle       the file field's title, or null
     */
    public FileUpload(IDIFContext context, String attribute, String businessIdValue, String formName, String formAction,
            String formDocumentId, String formBusinessId, String formFileId, String acceptedFileTypes, String cssClass,
            boolean showDownload, String uploadTitle) {
        this.attribute = attribute;
        this.businessIdValue = businessIdValue;
        this.formName = formName;
        this.formAction = formAction;
        this.formDocumentId = formDocumentId;
        this.formBusinessId = formBusinessId;
        this.formFileId = formFileId;
        this.acceptedFileTypes = acceptedFileTypes;
        this.cssClass = cssClass;
        this.showDownload = showDownload;
        this.uploadTitle = uploadTitle;
    }

    /** @param downloadText the download link's text (the document's id when none is set) */
    public FileUpload setDownloadText(String downloadText) {
        this.downloadText = downloadText;
        return this;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) throws ConfigurationException {
        String documentId = getAttributeAsString(record, attribute);
        if (isPlainTextMode()) {
            return documentId;
        }
        StringBuilder html = new StringBuilder("<div").append(cssClass == null ? "" : " class=\"" + escape(cssClass) + "\"").append(">");
        if (showDownload && documentId != null) {
            String hash;
            try {
                hash = AbstractDocumentRepository.getEncrypteDocumentId(Long.valueOf(documentId));
            } catch (Exception e) {
                throw new ConfigurationException("Cannot link to document " + documentId + ": " + e.getMessage(), e);
            }
            html.append(TagLibUtils.getLink(TagLibUtils.getDocLink("RetrieveDocument", "document", "docHASH=" + hash), "_blank",
                    escape(downloadText != null ? downloadText : documentId), escape(downloadText), null, null));
        }
        html.append("<form name=\"").append(escape(formName)).append("\" action=\"").append(escape(formAction))
                .append("\" method=\"post\" enctype=\"multipart/form-data\">");
        hidden(html, formDocumentId, documentId);
        hidden(html, formBusinessId, getAttributeAsString(record, businessIdValue));
        html.append("<input type=\"file\" name=\"").append(escape(formFileId)).append("\"");
        if (acceptedFileTypes != null) {
            html.append(" accept=\"").append(escape(acceptedFileTypes)).append("\"");
        }
        if (uploadTitle != null) {
            html.append(" title=\"").append(escape(uploadTitle)).append("\"");
        }
        return html.append(" onchange=\"this.form.submit();\"/></form></div>").toString();
    }

    private static void hidden(StringBuilder html, String name, String value) {
        html.append("<input type=\"hidden\" name=\"").append(escape(name)).append("\" value=\"").append(escape(value)).append("\"/>");
    }

    private static String escape(String text) {
        return text == null ? "" : StringEscapeUtils.escapeHtml(text);
    }
}
