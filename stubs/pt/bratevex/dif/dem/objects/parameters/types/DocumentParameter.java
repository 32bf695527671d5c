/*
 * Stand-in for the framework's DocumentParameter: a stage parameter whose value is a document. A
 * file uploaded under its id ("@path" in the runner's requests) is read into a new document (no id
 * yet), which the request then holds under the id in place of the upload; otherwise the value is
 * the one set (e.g. the document stored already, which the form shows).
 */
package pt.bratevex.dif.dem.objects.parameters.types;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.objects.parameters.StageParameter;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentParameter extends StageParameter<DocumentRepositoryEntry> {

    private DocumentRepositoryEntry value;

    public DocumentParameter() {
        super(DocumentRepositoryEntry.class);
    }

    @Override
    public DocumentRepositoryEntry getValue(IDIFContext context) {
        Object given = context.getRequest().getParameter(getId());
        if (given instanceof String && ((String) given).startsWith("@")) {
            try {
                Path path = Paths.get(((String) given).substring(1));
                DocumentRepositoryEntry upload = new DocumentRepositoryEntry();
                upload.setName(path.getFileName().toString());
                upload.setFileName(path.getFileName().toString());
                upload.setMimeType(Files.probeContentType(path));
                upload.setBytes(Files.readAllBytes(path));
                upload.setCreationDate(new Date());
                context.getRequest().addParameter(getId(), upload);
                value = upload;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return value;
    }

    @Override
    public void refreshParameterValue(IStageInstance stage) {
        getValue(stage.getContext());
    }

    public void setValue(DocumentRepositoryEntry value, IStageInstance stage) throws ParameterException, ConfigurationException {
        this.value = value;
    }

    /** Sets the value the parameter starts with (initial: the document stored already), which an upload replaces. */
    public void setValue(DocumentRepositoryEntry value, IStageInstance stage, boolean initial) throws ParameterException, ConfigurationException {
        this.value = value;
    }
}
