/*
 * Configures the IoC bindings for the presentation layer: when the container calls configure with
 * its binder, it registers one workflow implementation and one interceptor dispatcher
 * implementation.
 */
package pt.bratevex.dif.presentation.ioc;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.presentation.controller.ReserverdWorkstationAuthenticationPlugin;
import pt.bratevex.dif.presentation.workflows.DocumentValidationWorkflow;
import pt.bratevex.dif.workflow.IWorkflow;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFPresentationMainModule implements IIoCModule {

    /* (non-Javadoc)
     * @see pt.bratevex.utils.ioc.modules.IIoCModule#configure(pt.bratevex.utils.ioc.modules.IoCBinder)
     */
    @Override
    public void configure(IoCBinder binder) {
        // Registers DocumentValidationWorkflow as an IWorkflow implementation through
        // bindWithAnnotationID rather than an explicit withId call.
        binder.bindWithAnnotationID(IWorkflow.class, DocumentValidationWorkflow.class);
        // The dispatcher binding is keyed by the plain class name
        // "ReserverdWorkstationAuthenticationPlugin" and marked singleton, so lookups by that ID
        // share one plugin instance.
        binder.bind(IDIFInterceptorDispatcher.class, ReserverdWorkstationAuthenticationPlugin.class).withId(ReserverdWorkstationAuthenticationPlugin.class.getSimpleName()).asSingleton();
    }

}
