/*
 * Takes a snapshot of a stored document entry's id, name, MIME type and content length when
 * constructed. A null entry gives null id, name and type, and a size of 0.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * What an upload answers about the document it stored: its id, name, type and size.
 */
public class DocumentDetails {

    private final Long id;
    private final String name;
    private final String mimeType;
    private final int size;

    public DocumentDetails(DocumentRepositoryEntry document) {
        this.id = document == null ? null : document.getId();
        this.name = document == null ? null : document.getName();
        this.mimeType = document == null ? null : document.getMimeType();
        // Size is the length of the content array, so a 2048-byte document gives 2048. A null
        // entry or null content gives 0.
        this.size = document == null || document.getBytes() == null ? 0 : document.getBytes().length;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSize() {
        return size;
    }
}
