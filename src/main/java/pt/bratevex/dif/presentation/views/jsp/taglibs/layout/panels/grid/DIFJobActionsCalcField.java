package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * The action links of a job (as the job explorer's column), with this class's messages in the
 * language given.
 */
public class DIFJobActionsCalcField extends pt.bratevex.dif.presentation.entities.system.admin.jobs.DIFJobActionsCalcField {

    public DIFJobActionsCalcField(String language) {
        super(DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class)
                .collectEntityMessagesFromRepository(DIFJobActionsCalcField.class).getMessages(language));
    }
}
