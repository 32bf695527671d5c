/* Stand-in for the framework's TemplateUtils: reads a template as the template manager saved it, else from the class path or the file system (language variant first) and fills its ${name} placeholders; remote templates are refused. */
package pt.bratevex.dif.utils.templates;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.bratevex.dif.dem.managers.impl.TemplateManagerImpl;
import pt.bratevex.dif.utils.logging.DIFLogger;

public final class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private TemplateUtils() {
    }

    /**
     * The content of the template at the given path: the one saved for the language through the
     * template manager, else "<name>_<language>.<ext>" when it exists, else the path itself;
     * looked up on the class path, then on the file system. Each
     * ${key} of the parameters is replaced by its value (a placeholder with no parameter is kept).
     */
    public static StringBuffer getTemplateContent(String templatePath, String language, Map<String, String> parameters)
            throws IOException {
        if (templatePath == null || templatePath.isBlank()) {
            throw new FileNotFoundException("No template path given");
        }
        String content = TemplateManagerImpl.getSavedContent(templatePath, language);
        for (String candidate : candidates(templatePath, language)) {
            if (content != null) {
                break;
            }
            content = read(candidate);
        }
        if (content == null) {
            throw new FileNotFoundException("Template not found: " + templatePath);
        }
        return new StringBuffer(parseTemplateLine(content, parameters));
    }

    /** The content of the template at the given path, with no language variant. */
    public static StringBuffer getTemplateContent(String templatePath, Map<String, String> parameters) throws IOException {
        return getTemplateContent(templatePath, null, parameters);
    }

    /** The text with each ${key} of the parameters replaced by the text of its value. */
    public static String parseTemplateLineWithStringFromObjects(String text, Map<String, Object> parameters) {
        Map<String, String> texts = new java.util.HashMap<>();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            texts.put(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        return parseTemplateLine(text, texts);
    }

    /** The text with each ${key} of the parameters replaced by its value (a placeholder with no parameter is kept). */
    public static String parseTemplateLine(String text, Map<String, String> parameters) {
        if (text == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement = parameters != null && parameters.containsKey(key)
                    ? String.valueOf(parameters.get(key))
                    : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** Remote templates are not fetched by this stand-in: the refusal is logged and null returned. */
    public static String getRemoteTemplate(String location, String language) {
        DIFLogger.getLogger().warn("Remote template not fetched (no remote access in this stand-in): " + location);
        return null;
    }

    private static List<String> candidates(String templatePath, String language) {
        List<String> candidates = new ArrayList<>();
        if (language != null && !language.isBlank()) {
            int slash = templatePath.lastIndexOf('/');
            int dot = templatePath.lastIndexOf('.');
            if (dot > slash) {
                candidates.add(templatePath.substring(0, dot) + "_" + language + templatePath.substring(dot));
            } else {
                candidates.add(templatePath + "_" + language);
            }
        }
        candidates.add(templatePath);
        return candidates;
    }

    private static String read(String path) throws IOException {
        String resource = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TemplateUtils.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Path file = Paths.get(path);
        if (Files.isRegularFile(file)) {
            return Files.readString(file, StandardCharsets.UTF_8);
        }
        return null;
    }
}
