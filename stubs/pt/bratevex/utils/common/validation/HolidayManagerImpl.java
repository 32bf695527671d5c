/* Stand-in for the framework's holiday manager: nothing in this module asks it about holidays, so it keeps no cache and clearing it drops nothing. */
package pt.bratevex.utils.common.validation;

public class HolidayManagerImpl implements IHolidayManager {

    @Override
    public void clearCache() {
    }
}
