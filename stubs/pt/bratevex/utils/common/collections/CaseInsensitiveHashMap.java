/* Stand-in for the framework's CaseInsensitiveHashMap: a map whose String keys match ignoring case (stored lower-cased), kept in the order first put. */
package pt.bratevex.utils.common.collections;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CaseInsensitiveHashMap<V> extends LinkedHashMap<String, V> {

    private static final long serialVersionUID = 1L;

    private static String normalize(Object key) {
        return key == null ? null : key.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public V put(String key, V value) {
        return super.put(normalize(key), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V get(Object key) {
        return super.get(normalize(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(normalize(key));
    }

    @Override
    public V remove(Object key) {
        return super.remove(normalize(key));
    }
}
