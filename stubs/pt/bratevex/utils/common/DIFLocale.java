/* Stand-in for the framework's DIFLocale: a language the application is offered in, by its code. */
package pt.bratevex.utils.common;

import java.util.Locale;

public class DIFLocale {

    private final String code;

    public DIFLocale(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The language's name in English, e.g. "English". */
    public String getFormatedName() {
        return Locale.forLanguageTag(code).getDisplayLanguage(Locale.ENGLISH);
    }
}
