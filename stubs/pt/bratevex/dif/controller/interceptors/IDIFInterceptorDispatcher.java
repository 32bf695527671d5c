/* Stand-in for the framework's IDIFInterceptorDispatcher: plug-ins that the controller calls around login and logout. */
package pt.bratevex.dif.controller.interceptors;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.controller.ControllerException;

public interface IDIFInterceptorDispatcher {

    void authenticationAfterLogin(IDIFContext context);

    void authenticationAfterLogout(IDIFContext context);

    void authenticationBeforeLogin(IDIFContext context);

    void authenticationBeforeLogout(IDIFContext context);

    boolean authenticationValidateUser(IDIFContext context, String userId, String password) throws ControllerException;
}
