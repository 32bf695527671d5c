/* Stand-in for the framework's LongParameter: a stage parameter whose value is a whole number. */
package pt.bratevex.dif.dem.objects.parameters.types;

import pt.bratevex.dif.dem.objects.parameters.StageParameter;

public class LongParameter extends StageParameter<Long> {

    public LongParameter() {
        super(Long.class);
    }
}
