package pt.bratevex.dif.presentation.documents;

import java.io.InputStream;

/**
 * A document answer made of a name, a MIME type and the content given as a stream.
 */
public class DocumentResponseGenericImpl implements IDocumentResponse {

    private final String fileName;
    private final String mimeType;
    private InputStream data;
    private boolean cached;

    public DocumentResponseGenericImpl(String fileName, String mimeType) {
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public InputStream getData() {
        return data;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    /** Lets the browser keep the document (images shown again and again). */
    public void withCache() {
        this.cached = true;
    }

    public boolean isCached() {
        return cached;
    }
}
