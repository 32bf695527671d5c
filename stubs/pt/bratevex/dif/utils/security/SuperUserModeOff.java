/* Stand-in for the framework's super user mode: it is the maker's, so no session here ever has it. */
package pt.bratevex.dif.utils.security;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class SuperUserModeOff implements ISuperUserMode {

    public boolean isActive(IDIFSession session) {
        return false;
    }
}
