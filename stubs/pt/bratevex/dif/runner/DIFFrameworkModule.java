/* Part of the stand-in host: the framework's own default bindings, that the IoC registry binds when it is first used, before the project's modules. */
package pt.bratevex.dif.runner;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.managers.SessionManagerImpl;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.documents.repository.DocumentRepositoryDBImpl;
import pt.bratevex.dif.dem.managers.impl.model.EventsServiceImpl;
import pt.bratevex.dif.dem.managers.impl.model.IEventsService;
import pt.bratevex.dif.events.api.IEventManager;
import pt.bratevex.dif.events.impl.SynchronousEventManager;
import pt.bratevex.dif.features.IDIFFeature;
import pt.bratevex.dif.features.LocalBaseAuthentication;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.impl.RulesManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.IWebServiceCallLogger;
import pt.bratevex.dif.utils.logging.WebServiceCallLogger;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFFrameworkModule implements IIoCModule {

    @Override
    public void configure(IoCBinder binder) {
        binder.bind(IConfigurations.class, pt.bratevex.dif.configurations.ConfigurationsDatabaseImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IConfigurationsService.class, pt.bratevex.dif.dem.managers.impl.model.ConfigurationsServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IDataIntegrationService.class, pt.bratevex.dif.dem.managers.impl.model.DataIntegrationServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.objects.ILicense.class, pt.bratevex.dif.dem.objects.LicenseRefused.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.ITemplateManager.class, pt.bratevex.dif.dem.managers.impl.TemplateManagerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.utils.security.ISuperUserMode.class, pt.bratevex.dif.utils.security.SuperUserModeOff.class).asSingleton();
        binder.bindWithAnnotationID(pt.bratevex.dif.utils.cache.IBusinessCache.class, pt.bratevex.dif.configurations.ConfigurationsCache.class).asSingleton();
        binder.bind(IIdentityManager.class, IdentityManagerStaticImpl.class).asSingleton();
        binder.bind(ISessionManager.class, SessionManagerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.controller.security.managers.IAuthorizationManager.class, pt.bratevex.dif.controller.security.managers.AuthorizationManagerStaticImpl.class).asSingleton();
        binder.bind(IRegistrationManager.class, RegistrationManagerImpl.class).asSingleton();
        binder.bind(IRulesManager.class, RulesManagerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.rules.IFlowManager.class, pt.bratevex.dif.rules.impl.FlowManagerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.INewsService.class, pt.bratevex.dif.dem.managers.impl.model.NewsServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.utils.common.validation.IHolidayManager.class, pt.bratevex.utils.common.validation.HolidayManagerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.IMessageManager.class, pt.bratevex.dif.dem.managers.impl.MessageManagerImpl.class).asSingleton();
        binder.bind(IDocumentRepositoryManager.class, DocumentRepositoryDBImpl.class).asSingleton();
        binder.bind(IEventsService.class, EventsServiceImpl.class).asSingleton();
        binder.bind(IEventManager.class, SynchronousEventManager.class).withId("synchronous").asSingleton();
        binder.bind(pt.bratevex.dif.workflow.actions.IWorkflowAction.class, pt.bratevex.dif.workflow.actions.WorkflowActionChangeState.class).withId("WorkflowActionChangeState").asSingleton();
        binder.bind(pt.bratevex.dif.workflow.actions.IWorkflowAction.class, pt.bratevex.dif.workflow.actions.WorkflowActionSendEmail.class).withId("WorkflowActionSendEmail").asSingleton();
        binder.bind(pt.bratevex.dif.workflow.actions.IWorkflowAction.class, pt.bratevex.dif.workflow.actions.WorkflowGrantDocumentActionAccess.class).withId("WorkflowGrantDocumentActionAccess").asSingleton();
        binder.bind(pt.bratevex.dif.workflow.actions.IWorkflowAction.class, pt.bratevex.dif.workflow.actions.WorkflowUpdateDocumentActionCreationDate.class).withId("WorkflowUpdateDocumentActionCreationDate").asSingleton();
        binder.bind(IWebServiceCallLogger.class, WebServiceCallLogger.class).asSingleton();
        binder.bind(pt.bratevex.dif.controller.security.objects.IDIFUser.class, pt.bratevex.dif.controller.security.objects.DIFUserImpl.class);
        binder.bind(pt.bratevex.dif.utils.logging.IErrorLogManager.class, pt.bratevex.dif.utils.logging.ErrorLogManager.class).asSingleton();
        binder.bind(IDIFFeature.class, LocalBaseAuthentication.class).withId("local").asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IServersService.class, pt.bratevex.dif.dem.managers.impl.model.ServersServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IAccessLogService.class, pt.bratevex.dif.dem.managers.impl.model.AccessLogServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IErrorLoggingService.class, pt.bratevex.dif.dem.managers.impl.model.ErrorLoggingServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.audit.model.IAuditService.class, pt.bratevex.dif.dem.managers.impl.audit.model.AuditServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.utils.logging.performance.IPerformanceLogger.class, pt.bratevex.dif.utils.logging.performance.PerformanceLoggerImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.utils.extensions.cms.IContentManager.class, pt.bratevex.dif.utils.extensions.cms.ContentManagerMemoryImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dataminer.session.IDDMSession.class, pt.bratevex.dif.dataminer.session.DDMSession.class);
        binder.bind(pt.bratevex.dif.dataminer.session.IDDMUserProfile.class, pt.bratevex.dif.dataminer.session.DDMGroupProfile.Administrators.class).withId("administrators").asSingleton();
        binder.bind(pt.bratevex.dif.dataminer.session.IDDMUserProfile.class, pt.bratevex.dif.dataminer.session.DDMGroupProfile.DDMUsers.class).withId("ddmusers").asSingleton();
        binder.bind(pt.bratevex.dif.dem.managers.impl.model.IReportManagerService.class, pt.bratevex.dif.dem.managers.impl.model.ReportManagerServiceImpl.class).asSingleton();
        binder.bind(pt.bratevex.dif.dataminer.definition.IDashboardPersistence.class, pt.bratevex.dif.dataminer.definition.DashboardPersistenceMemoryImpl.class).asSingleton();
    }
}
