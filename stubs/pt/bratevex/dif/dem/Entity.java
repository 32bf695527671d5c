/* Stand-in for the framework's Entity: the kinds of entity that access rights are granted on. */
package pt.bratevex.dif.dem;

public enum Entity {
    PROVIDER,
    APPLICATION,
    SERVICE,
    STAGE,
    FEATURE;

    /** The kind's name, e.g. "STAGE". */
    public String getName() {
        return name();
    }
}
