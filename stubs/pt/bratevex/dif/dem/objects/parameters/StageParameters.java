/* Stand-in for the framework's stage parameter set: the parameters a stage declares (by id, ignoring case) and those it adds for the request. */
package pt.bratevex.dif.dem.objects.parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

public class StageParameters implements IParameters, IParameterList {

    private final Map<String, IParameter> parameters = new CaseInsensitiveHashMap<>();
    private final List<IParameter> added = new ArrayList<>();

    public void declare(IParameter parameter) {
        parameters.put(parameter.getId(), parameter);
    }

    @Override
    public IParameterList getStageParameters() {
        return this;
    }

    @Override
    public Map<String, IParameter> getParameters() {
        return parameters;
    }

    @Override
    public IParameter getParameter(String parameterID) {
        return parameters.get(parameterID);
    }

    /** Makes a parameter of the class (a StageParameter with a constructor without arguments). */
    @Override
    public IParameter addStageParameter(Class<?> parameterClass, String parameterID, ParameterScope scope, String defaultValue, String constraints) {
        try {
            StageParameter<?> parameter = ((StageParameter<?>) parameterClass.getDeclaredConstructor().newInstance())
                    .define(parameterID, scope, defaultValue, constraints);
            declare(parameter);
            added.add(parameter);
            return parameter;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot add a parameter of " + parameterClass.getName(), e);
        }
    }

    /** The parameters added for the request. */
    public List<IParameter> getAddedParameters() {
        return added;
    }
}
