package pt.bratevex.dif.presentation.views.jsp.objects;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The messages of the view components: the JavaScript component libraries (the scripts under the
 * class path's "js" folder, one library per folder) and the tag libraries that declare messages.
 */
public class ComponentsMessageManager {

    private static final String JS_FOLDER = "js";

    /**
     * @return the JavaScript libraries by name, each with the ids of its components ("lib/name")
     */
    public static Map<String, Set<String>> getJsLibs() throws IOException, URISyntaxException {
        Map<String, Set<String>> libraries = new TreeMap<String, Set<String>>();
        for (Enumeration<URL> folders = ComponentsMessageManager.class.getClassLoader().getResources(JS_FOLDER); folders.hasMoreElements();) {
            URL folder = folders.nextElement();
            File[] libraryFolders = "file".equals(folder.getProtocol()) ? new File(folder.toURI()).listFiles(File::isDirectory) : null;
            for (int i = 0; libraryFolders != null && i < libraryFolders.length; i++) {
                Set<String> components = new TreeSet<String>();
                for (File script : libraryFolders[i].listFiles((dir, name) -> name.endsWith(".js"))) {
                    components.add(libraryFolders[i].getName() + File.separator + script.getName().replaceAll("\\.js$", ""));
                }
                libraries.put(libraryFolders[i].getName(), components);
            }
        }
        return libraries;
    }

    /**
     * @return the tag libraries that declare messages; none of this module's tags does
     */
    public static Set<String> getTagLibrariesWithMessages() {
        return new TreeSet<String>();
    }

    /**
     * @param componentID a component's id ("lib/name")
     * @return the library the component belongs to
     */
    public static String parseJSComponentLib(String componentID) {
        int separator = componentID.lastIndexOf(File.separator);
        return separator < 0 ? componentID : componentID.substring(0, separator);
    }

    /**
     * The libraries' messages are read at each use, so no library keeps any to drop.
     *
     * @param library the library whose messages changed
     * @param language the language they changed in
     */
    public static void invalidateCacheJSLib(String library, String language) {
    }
}
