package pt.bratevex.dif.presentation.views.jsp.objects;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.utils.extensions.document.AbstractDocumentRepository;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Writes the HTML of the web UI's elements.
 */
public class WebUIHTMLGenerator {

    /**
     * The link that downloads a document of the repository, through the RetrieveDocument stage.
     *
     * @param document    the document
     * @param openInNewTab whether the link opens in a new tab
     * @return the link's HTML
     */
    public StringBuffer getDownload(DocumentRepositoryEntry document, boolean openInNewTab)
            throws UnsupportedEncodingException, CryptoException, InternalFrameworkException {
        StringBuffer html = new StringBuffer();

        html.append("<a href=\"doc?stage=RetrieveDocument&document=document&docHASH=");
        html.append(AbstractDocumentRepository.getEncrypteDocumentId(document.getId()));
        html.append("\"");
        if (openInNewTab) {
            html.append(" target=\"_blank\"");
        }
        html.append(">");
        html.append(StringEscapeUtils.escapeHtml(document.getName()));
        html.append("</a>");

        return html;
    }
}
