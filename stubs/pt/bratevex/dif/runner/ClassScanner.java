/* Part of the stand-in host: lists the classes of a package found by the class loader (folders and jars). */
package pt.bratevex.dif.runner;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;

public class ClassScanner {

    public static List<Class<?>> scan(String packageName) {
        String path = packageName.replace('.', '/');
        ClassLoader loader = ClassScanner.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            for (Enumeration<URL> urls = loader.getResources(path); urls.hasMoreElements();) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    collect(new File(url.toURI()), packageName, names);
                } else if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        jar.stream().map(entry -> entry.getName())
                                .filter(name -> name.startsWith(path + "/") && name.endsWith(".class"))
                                .forEach(name -> names.add(name.substring(0, name.length() - 6).replace('/', '.')));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be loaded is not part of the running program
            }
        }
        return classes;
    }

    private static void collect(File folder, String packageName, TreeSet<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, packageName + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
