/* Stand-in for the framework's response object: the stage instance that answered. */
package pt.bratevex.dif.controller.objects;

import pt.bratevex.dif.controller.interfaces.IDIFResponse;
import pt.bratevex.dif.dem.interfaces.IStageInstance;

public class DIFResponse implements IDIFResponse {

    private final IStageInstance stageInstance;

    public DIFResponse(IStageInstance stageInstance) {
        this.stageInstance = stageInstance;
    }

    @Override
    public IStageInstance getStageInstance() {
        return stageInstance;
    }
}
