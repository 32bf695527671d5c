package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document that a stage gives as the answer to a document request.
 */
public interface IDocumentResponse {

    /**
     * @return the document's file name
     */
    public String getFileName();

    /**
     * @return the document's MIME type
     */
    public String getMimeType();

    /**
     * @return the document's content
     */
    public InputStream getData() throws IOException;
}
