/* Stand-in for the framework's CaseInsentiveArrayList: a list of names whose contains/indexOf ignore case. */
package pt.bratevex.utils.common.collections;

import java.util.ArrayList;

public class CaseInsentiveArrayList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < size(); i++) {
            if (o == null ? get(i) == null : o.toString().equalsIgnoreCase(get(i))) {
                return i;
            }
        }
        return -1;
    }
}
