/* Stand-in for the framework's Message: a message's default text and, when it was changed, its translation. */
package pt.bratevex.dif.dem.objects.messages;

public class Message {

    private final String defaultMessage;
    private final String translation;

    public Message(String defaultMessage) {
        this(defaultMessage, null);
    }

    public Message(String defaultMessage, String translation) {
        this.defaultMessage = defaultMessage;
        this.translation = translation;
    }

    /** The translation, else the default text. */
    public String getMessage() {
        return translation != null ? translation : defaultMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
