/* Stand-in for the framework's ISuperUserMode: whether a session works in the maker's super user mode. */
package pt.bratevex.dif.utils.security;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public interface ISuperUserMode {

    boolean isActive(IDIFSession session);
}
