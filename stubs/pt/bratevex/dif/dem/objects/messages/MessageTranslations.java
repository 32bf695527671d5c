/* Stand-in for the framework's MessageTranslations: one message's default text and its text per language. */
package pt.bratevex.dif.dem.objects.messages;

import java.util.HashMap;
import java.util.Map;

public class MessageTranslations {

    private final String defaultMessage;
    private final Map<String, Message> translations = new HashMap<>();

    /** A message with no text. */
    public MessageTranslations() {
        this("");
    }

    public MessageTranslations(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    /** The message in the language, else its default text. */
    public Message getMessage(String language) {
        Message message = translations.get(language);
        return message != null ? message : new Message(defaultMessage);
    }

    public void addTranslation(String language, Message message) {
        translations.put(language, message);
    }
}
