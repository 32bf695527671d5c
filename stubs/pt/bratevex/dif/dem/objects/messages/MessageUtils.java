/* Stand-in for the framework's MessageUtils: picks a text or its translation by language (the text is Portuguese; any other language takes the translation when there is one). */
package pt.bratevex.dif.dem.objects.messages;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public final class MessageUtils {

    private MessageUtils() {
    }

    public static String getTranslation(String language, String text, String translation) {
        return "pt".equalsIgnoreCase(language) || translation == null || translation.isBlank() ? text : translation;
    }

    public static String getTranslation(IDIFContext context, String text, String translation) {
        return getTranslation(context.getLanguage(), text, translation);
    }
}
