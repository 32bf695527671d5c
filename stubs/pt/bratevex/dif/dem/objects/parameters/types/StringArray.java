/* Stand-in for the framework's StringArray: a parameter with several text values (comma separated in a request). */
package pt.bratevex.dif.dem.objects.parameters.types;

import java.util.ArrayList;
import java.util.Arrays;

public class StringArray extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public StringArray(String... values) {
        super(Arrays.asList(values));
    }

    public String getAsCommaSeparatedString() {
        return String.join(",", this);
    }
}
