package pt.bratevex.dif.presentation.documents;

/**
 * A report's document answer, shown in the browser (inline) or downloaded.
 */
public class DocumentResponseReportImpl extends DocumentResponseGenericImpl {

    private boolean inline;

    public DocumentResponseReportImpl(String fileName, String mimeType) {
        super(fileName, mimeType);
    }

    public void setContentDispositionToInline() {
        this.inline = true;
    }

    public boolean isInline() {
        return inline;
    }
}
