/*
 * Stand-in for the framework's template manager: the templates are the HTML files under the class
 * path's "templates" folder and the ones customized; a customized content (kept in memory, per
 * language) wins over the file's wherever TemplateUtils reads the template.
 */
package pt.bratevex.dif.dem.managers.impl;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.managers.ITemplateManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;

public class TemplateManagerImpl implements ITemplateManager {

    private static final String FOLDER = "templates";

    /** Customized contents, by template and language ("<template>|<language>"). */
    private static final Map<String, String> customized = new ConcurrentHashMap<>();

    public List<HTMLTemplateItem> getTemplateList() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (String key : customized.keySet()) {
            names.add(key.substring(0, key.lastIndexOf('|')));
        }
        try {
            for (Enumeration<URL> folders = getClass().getClassLoader().getResources(FOLDER); folders.hasMoreElements();) {
                URL folder = folders.nextElement();
                if ("file".equals(folder.getProtocol())) {
                    collect(new File(folder.toURI()), FOLDER, names);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<HTMLTemplateItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new HTMLTemplateItem(name, name.replace("/", " | ")));
        }
        return items;
    }

    private static void collect(File folder, String path, TreeSet<String> names) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], path + "/" + files[i].getName(), names);
            } else if (files[i].getName().matches(".*\\.html?")) {
                names.add(path + "/" + files[i].getName());
            }
        }
    }

    public String getTemplateContent(String templateID, String language) throws IOException {
        return TemplateUtils.getTemplateContent(templateID, language, null).toString();
    }

    /** The content saved for the template in that language, or null. */
    public static String getSavedContent(String templateID, String language) {
        return customized.get(templateID + "|" + language);
    }

    public void saveTemplateContent(String templateID, String language, String content) {
        customized.put(templateID + "|" + language, content);
    }

    public boolean allowTemplateCustomization() {
        return true;
    }

    /** Templates are read at each use, so there is no cache to drop. */
    public void refreshCache() {
    }
}
