/* Part of the stand-in host: the framework's own default bindings, loaded before the project's modules. */
package pt.bratevex.dif.runner;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.managers.SessionManagerImpl;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.features.IDIFFeature;
import pt.bratevex.dif.features.LocalBaseAuthentication;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.impl.RulesManagerImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerMemoryImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.IWebServiceCallLogger;
import pt.bratevex.dif.utils.logging.WebServiceCallLogger;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFFrameworkModule implements IIoCModule {

    @Override
    public void configure(IoCBinder binder) {
        binder.bind(IConfigurations.class, ConfigurationsPropertiesImpl.class).asSingleton();
        binder.bind(IIdentityManager.class, IdentityManagerStaticImpl.class).asSingleton();
        binder.bind(ISessionManager.class, SessionManagerImpl.class).asSingleton();
        binder.bind(IRegistrationManager.class, RegistrationManagerImpl.class).asSingleton();
        binder.bind(IRulesManager.class, RulesManagerImpl.class).asSingleton();
        binder.bind(IDocumentRepositoryManager.class, DocumentRepositoryManagerMemoryImpl.class).asSingleton();
        binder.bind(IWebServiceCallLogger.class, WebServiceCallLogger.class).asSingleton();
        binder.bind(IDIFFeature.class, LocalBaseAuthentication.class).withId("local").asSingleton();
    }
}
