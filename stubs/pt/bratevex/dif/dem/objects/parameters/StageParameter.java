/* Stand-in for the framework's stage parameters: one parameter of a stage, read from the request (its id ignores case) as its type, or its default value. */
package pt.bratevex.dif.dem.objects.parameters;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.interfaces.IStageInstance;

public class StageParameter<T> implements IParameter<T>, IEditableParameter {

    private final Class<T> type;
    private String id;
    private ParameterScope scope;
    private String defaultValue;
    private String formLinked;
    private boolean required;
    private T value;
    private boolean read;

    public StageParameter(Class<T> type) {
        this.type = type;
    }

    /** Sets what a stage's parameter declaration gives: id, scope, default value and constraints ("required"). */
    public StageParameter<T> define(String id, ParameterScope scope, String defaultValue, String constraints) {
        this.id = id;
        this.scope = scope;
        this.defaultValue = defaultValue == null || defaultValue.isEmpty() ? null : defaultValue;
        this.required = constraints != null && constraints.toLowerCase().contains("required");
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    public ParameterScope getScope() {
        return scope;
    }

    @Override
    public String getFormLinked() {
        return formLinked;
    }

    @Override
    public void setFormLinked(String formID) {
        this.formLinked = formID;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public void refreshParameterValue(IStageInstance stage) {
        value = read(stage.getContext());
        read = true;
    }

    @Override
    public T getValue(IDIFContext context) {
        return read ? value : read(context);
    }

    private T read(IDIFContext context) {
        Object text = context.getRequest().getParameter(id);
        String given = text == null || text.toString().isEmpty() ? defaultValue : text.toString();
        if (given == null) {
            return null;
        }
        Object converted;
        if (type == Long.class) {
            converted = Long.valueOf(given.trim());
        } else if (type == Integer.class) {
            converted = Integer.valueOf(given.trim());
        } else if (type == Double.class) {
            converted = Double.valueOf(given.trim());
        } else if (type == Boolean.class) {
            converted = Boolean.valueOf(given.trim());
        } else {
            converted = given;
        }
        return type.cast(converted);
    }
}
