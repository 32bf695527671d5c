/* Stand-in for the framework's ThemeManager: reads a theme's configuration into a ThemeInstance and keeps the active one. */
package pt.bratevex.dif.listeners.objects;

public final class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    private ThemeInstance activeThemeInstance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** The theme read from its JSON configuration; an empty theme when there is none. */
    public ThemeInstance getThemeInstance(String configuration) {
        return new ThemeInstance(configuration);
    }

    public synchronized void setActiveThemeInstance(ThemeInstance themeInstance) {
        this.activeThemeInstance = themeInstance;
    }

    public void setActiveThemeInstanceFromConfigs(String configuration) {
        setActiveThemeInstance(getThemeInstance(configuration));
    }
}
