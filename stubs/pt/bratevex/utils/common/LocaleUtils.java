/* Stand-in for the framework's LocaleUtils: the languages offered, from the setting LocaleUtils.languages (codes, comma separated; "en" when unset, as the messages here are English). */
package pt.bratevex.utils.common;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static List<DIFLocale> getLocaleList() {
        String languages = ConfigurationsPropertiesImpl.getSetting("LocaleUtils.languages");
        List<DIFLocale> locales = new ArrayList<>();
        for (String code : (languages == null ? "en" : languages).split("\\s*,\\s*")) {
            locales.add(new DIFLocale(code));
        }
        return locales;
    }
}
