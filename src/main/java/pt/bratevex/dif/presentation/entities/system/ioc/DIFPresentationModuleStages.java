/*
 * Registers the presentation layer's default implementations with the IoC binder: password
 * recovery email and token business validation each map to a default implementation, and two rule
 * registrators are bound to the same interface and told apart by their ids.
 */
package pt.bratevex.dif.presentation.entities.system.ioc;

import pt.bratevex.dif.presentation.entities.system.passwordrecovery.IPasswordRecoveryEmail;
import pt.bratevex.dif.presentation.entities.system.passwordrecovery.PasswordRecoveryEmailDefaultImpl;
import pt.bratevex.dif.presentation.entities.system.security.ioc.ITokenBusinessValidation;
import pt.bratevex.dif.presentation.entities.system.security.ioc.TokenBusinessValidationDefaultImpl;
import pt.bratevex.dif.rules.DIFWorkflowRuleRegistrator;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFPresentationModuleStages
    implements IIoCModule {

    @Override
    public void configure(IoCBinder binder) {

        binder.bind(IPasswordRecoveryEmail.class, PasswordRecoveryEmailDefaultImpl.class);
        binder.bind(ITokenBusinessValidation.class, TokenBusinessValidationDefaultImpl.class);
        // The ComplaintsRules id points at the registrator that adds the complaint rules class.
        binder.bind(IRulesRegistrator.class, DIFPresentationRuleRegistrator.class).withId("ComplaintsRules");
        binder.bind(IRulesRegistrator.class, DIFWorkflowRuleRegistrator.class).withId("DIFWorkflowRules");
    }

}
