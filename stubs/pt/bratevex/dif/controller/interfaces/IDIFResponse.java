/* Stand-in for the framework's IDIFResponse: the answer to a request, with the stage that made it. */
package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.dem.interfaces.IStageInstance;

public interface IDIFResponse {

    IStageInstance getStageInstance();
}
