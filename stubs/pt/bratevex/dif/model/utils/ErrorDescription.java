/* Stand-in for the framework's ErrorDescription: a title and a message that describe an error to the user. */
package pt.bratevex.dif.model.utils;

public class ErrorDescription {

    private final String title;
    private final String message;

    public ErrorDescription(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
