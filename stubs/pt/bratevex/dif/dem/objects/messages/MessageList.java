/* Stand-in for the framework's MessageList: an entity's messages (their default text in English) and the ones changed, per language. */
package pt.bratevex.dif.dem.objects.messages;

import java.util.Map;
import java.util.TreeMap;

public class MessageList {

    private final Map<String, String> messages;

    /** The messages that were changed, by id. */
    private final Map<String, MessageTranslations> changed = new TreeMap<>();

    public MessageList(Map<String, String> messages) {
        this.messages = messages;
    }

    /** Each message in the language, its default text where it has no translation. */
    public Map<String, String> getMessages(String language) {
        Map<String, String> result = new TreeMap<>(messages);
        for (Map.Entry<String, MessageTranslations> translations : changed.entrySet()) {
            result.put(translations.getKey(), translations.getValue().getMessage(language).getMessage());
        }
        return result;
    }

    /** Lays the changed messages over the list. */
    public void addTranslations(Map<String, MessageTranslations> translations) {
        changed.putAll(translations);
    }

    /** The message's texts: its changed ones, else its default text alone. */
    public MessageTranslations getMessageTranslations(String messageID) {
        MessageTranslations translations = changed.get(messageID);
        return translations != null ? translations : new MessageTranslations(messages.get(messageID));
    }

    public java.util.Set<String> getMessageIDs() {
        java.util.Set<String> ids = new java.util.TreeSet<>(messages.keySet());
        ids.addAll(changed.keySet());
        return ids;
    }
}
