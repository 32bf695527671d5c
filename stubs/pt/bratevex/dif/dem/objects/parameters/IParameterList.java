/* Stand-in for the framework's IParameterList: a stage's parameters, by id. */
package pt.bratevex.dif.dem.objects.parameters;

import java.util.Map;

public interface IParameterList {

    Map<String, IParameter> getParameters();

    IParameter getParameter(String parameterID);
}
