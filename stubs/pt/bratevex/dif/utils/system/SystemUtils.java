/* Stand-in for the framework's SystemUtils: what the machine and the JVM report about themselves. */
package pt.bratevex.dif.utils.system;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * OS, PROCESSOR_ARCHITECTURE, PROCESSOR_IDENTIFIER (where the OS gives it), javaVersion,
     * jBossVersion (the server that runs the program: the runner, no application server) and
     * maxMemory (the JVM's maximum heap).
     */
    public static Map<String, Object> getSystemProperties() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("OS", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        properties.put("PROCESSOR_ARCHITECTURE", System.getProperty("os.arch"));
        properties.put("PROCESSOR_IDENTIFIER", System.getenv("PROCESSOR_IDENTIFIER"));
        properties.put("javaVersion", System.getProperty("java.version"));
        properties.put("jBossVersion", "DIFRunner (no application server)");
        properties.put("maxMemory", Runtime.getRuntime().maxMemory() / 1024 / 1024 + " Mb");
        return properties;
    }
}
