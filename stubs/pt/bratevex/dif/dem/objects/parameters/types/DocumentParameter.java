/*
 * Stand-in for the framework's DocumentParameter: a stage parameter whose value is a document: the
 * one uploaded under its id (which the request holds as a document entry, with no id yet), else the
 * one set (e.g. the document stored already, which the form shows).
 */
package pt.bratevex.dif.dem.objects.parameters.types;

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
        Object uploaded = context.getRequest().getParameter(getId());
        if (uploaded instanceof DocumentRepositoryEntry) {
            value = (DocumentRepositoryEntry) uploaded;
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
