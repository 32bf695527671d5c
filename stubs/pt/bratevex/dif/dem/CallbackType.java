/* Stand-in for the framework's CallbackType: whether a stage may be called back by a link; no effect in the runner. */
package pt.bratevex.dif.dem;

public enum CallbackType {
    ON,
    OFF,
    SAVE_PARAMETERS
}
