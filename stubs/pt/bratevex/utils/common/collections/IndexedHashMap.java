/* Stand-in for the framework's IndexedHashMap: a hash map that keeps the order its keys were put in. */
package pt.bratevex.utils.common.collections;

import java.util.LinkedHashMap;

public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
