package pt.bratevex.dif.presentation.views.jsp.taglibs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.presentation.views.jsp.objects.WebUIHTMLGenerator;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Base of the DIF tags: gives them the generator of the HTML they write.
 */
public abstract class AbstractDIFTag {

    private static WebUIHTMLGenerator webUIHTMLGenerator = new WebUIHTMLGenerator();

    /**
     * @return the generator of the web UI's HTML
     */
    public static WebUIHTMLGenerator getWebUIHTMLGenerator() {
        return webUIHTMLGenerator;
    }

    /**
     * @param tagClass the tag
     * @param language the page's language (the messages are in English)
     * @return the messages of the tag's &lt;Class&gt;.messages, read at each use
     */
    public static Map<String, String> getTagMessages(Class<?> tagClass, String language) throws ConfigurationException {
        Map<String, String> messages = new HashMap<String, String>();
        try (InputStream in = tagClass.getResourceAsStream(tagClass.getSimpleName() + ".messages")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String key : properties.stringPropertyNames()) {
                    messages.put(key, properties.getProperty(key));
                }
            }
        } catch (IOException e) {
            throw new ConfigurationException("Cannot read the messages of " + tagClass.getName(), e);
        }
        return messages;
    }

    /**
     * The tags read their messages at each use, so they keep none to drop.
     */
    public static void clearMessageCache() {
    }
}
