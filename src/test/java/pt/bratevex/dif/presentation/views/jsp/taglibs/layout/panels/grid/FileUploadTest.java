/*
 * Checks the HTML that a FileUpload grid field renders for one record. A record with a document
 * gets a download link to it, then an upload form whose hidden fields carry the document id and
 * the record's id. The field helper builds the field with its form and input names and a download
 * text that contains quotes. The record helper builds a row holding a document id and a business
 * id. The tests also check the escaping of quotes and angle brackets, and that plain text mode
 * gives the bare document id.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.utils.extensions.document.AbstractDocumentRepository;

public class FileUploadTest {

    private static GenericBeanAttributes record(Object documentId, Object businessId) {
        GenericBeanAttributes record = new GenericBeanAttributes();
        record.setAttribute("documentId", documentId);
        record.setAttribute("id", businessId);
        return record;
    }

    private static FileUpload field() {
        // Attribute documentId feeds the document and id the business id; the form documentUpload
        // posts to action with inputs formDocumentId, businessId and docEntry.
        return new FileUpload(null, "documentId", "id", "documentUpload", "action", "formDocumentId", "businessId", "docEntry",
                null, null, true, null).setDownloadText("Get \"it\"");
    }

    @Test
    public void aRecordWithADocumentGetsItsLinkAndTheUploadForm() throws Exception {
        // docHASH is the encrypted form of id 5, and the quotes in the download text come out as
        // &quot; in both the title and the link text.
        assertEquals("<div><a href=\"doc?stage=RetrieveDocument&document=document&docHASH="
                + AbstractDocumentRepository.getEncrypteDocumentId(5L) + "\" target=\"_blank\" title=\"Get &quot;it&quot;\">Get &quot;it&quot;</a>"
                + "<form name=\"documentUpload\" action=\"action\" method=\"post\" enctype=\"multipart/form-data\">"
                + "<input type=\"hidden\" name=\"formDocumentId\" value=\"5\"/><input type=\"hidden\" name=\"businessId\" value=\"7\"/>"
                + "<input type=\"file\" name=\"docEntry\" onchange=\"this.form.submit();\"/></form></div>", field().getValue(record(5L, 7L), "doc"));
    }

    @Test
    public void aRecordWithoutADocumentGetsTheFormAloneAndPlainTextTheId() throws Exception {
        // A null document id gives no link and an empty hidden value, and the business id <7> is
        // escaped as &lt;7&gt;.
        String html = field().getValue(record(null, "<7>"), "doc");
        assertEquals("<div><form name=\"documentUpload\" action=\"action\" method=\"post\" enctype=\"multipart/form-data\">"
                + "<input type=\"hidden\" name=\"formDocumentId\" value=\"\"/><input type=\"hidden\" name=\"businessId\" value=\"&lt;7&gt;\"/>"
                + "<input type=\"file\" name=\"docEntry\" onchange=\"this.form.submit();\"/></form></div>", html);
        FileUpload plain = field();
        plain.setPlainTextMode(true);
        // Plain text mode renders only the document id, 5, with no HTML around it.
        assertEquals("5", plain.getValue(record(5L, 7L), "doc"));
    }
}
