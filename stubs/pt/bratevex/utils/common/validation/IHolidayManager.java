/* Stand-in for the framework's IHolidayManager: the holidays known to the framework, cached. */
package pt.bratevex.utils.common.validation;

public interface IHolidayManager {

    void clearCache();
}
