/* Stand-in for the framework's StringParameter: a stage parameter whose value is text. */
package pt.bratevex.dif.dem.objects.parameters.types;

import pt.bratevex.dif.dem.objects.parameters.StageParameter;

public class StringParameter extends StageParameter<String> {

    public StringParameter() {
        super(String.class);
    }
}
