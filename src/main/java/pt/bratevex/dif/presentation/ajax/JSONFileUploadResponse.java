package pt.bratevex.dif.presentation.ajax;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * The answer to a file upload (the request's "file"): whether it succeeded, and the document once
 * added to the document repository.
 */
public class JSONFileUploadResponse implements IJSONResponse {

    private final IDIFContext context;
    private JSONResponseDescriptor responseDescriptor = new JSONResponseDescriptor(true);
    private DocumentRepositoryEntry document;

    public JSONFileUploadResponse(IDIFContext context) {
        this.context = context;
    }

    /**
     * @return the uploaded file, or null
     */
    public DocumentRepositoryEntry getFile() {
        Object file = context.getRequest().getParameter("file");
        return file instanceof DocumentRepositoryEntry ? (DocumentRepositoryEntry) file : null;
    }

    public void setResponseDescriptor(JSONResponseDescriptor responseDescriptor) {
        this.responseDescriptor = responseDescriptor;
    }

    /**
     * @return the uploaded file as stored in the document repository
     */
    public DocumentRepositoryEntry addToDocumentRepository() throws DocumentRepositoryException {
        document = DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(getFile(), context);
        return document;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", responseDescriptor.isSuccess());
        response.put("documentId", document == null ? null : document.getId());
        return response;
    }
}
