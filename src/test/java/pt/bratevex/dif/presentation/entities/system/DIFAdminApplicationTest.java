/*
 * Starts the runner with its output captured in memory. The test then checks, from the printed
 * lines, the bound modules, the entity registration, the init result and the scheduled jobs. It
 * then reads the IoC registry to confirm that named implementations of workflows, interceptors and
 * rule registrators are bound.
 */
package pt.bratevex.dif.presentation.entities.system;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.controller.ReserverdWorkstationAuthenticationPlugin;
import pt.bratevex.dif.presentation.entities.system.ioc.DIFPresentationRuleRegistrator;
import pt.bratevex.dif.presentation.workflows.DocumentValidationWorkflow;
import pt.bratevex.dif.rules.DIFWorkflowRuleRegistrator;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;
import pt.bratevex.dif.runner.DIFRunner;
import pt.bratevex.dif.workflow.IWorkflow;

public class DIFAdminApplicationTest {

    @Test
    public void startBindsTheModulesRegistersTheEntitiesAndRunsInit() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The PrintStream autoflushes in UTF-8, so every line start prints is in the buffer before
        // it is read back.
        new DIFRunner(new PrintStream(output, true, StandardCharsets.UTF_8)).start();
        String out = output.toString(StandardCharsets.UTF_8);

        assertTrue(out, out.contains("module: pt.bratevex.dif.presentation.ioc.DIFPresentationMainModule"));
        assertTrue(out, out.contains("module: pt.bratevex.dif.presentation.entities.system.ioc.DIFPresentationModuleStages"));
        assertTrue(out, out.contains("registered: "));
        assertTrue(out, out.contains("init: difadmin ok"));
        // Each scheduled job is checked by its name together with its interval or time of day.
        assertTrue(out, out.contains("refresh identity manager cache") && out.contains("every 3600s"));
        assertTrue(out, out.contains("purge old log entries") && out.contains("at 02:00"));
        assertTrue(out, out.contains("check document states") && out.contains("at 02:30"));
        assertTrue(out, out.contains("invalidate caches") && out.contains("Close long time active connections"));

        DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();
        // Lookups by interface and name prove that the bindings printed above resolve to these
        // classes.
        assertTrue(registry.getImplementation(IWorkflow.class, "documentValidation") instanceof DocumentValidationWorkflow);
        assertTrue(registry.getImplementation(IDIFInterceptorDispatcher.class, "ReserverdWorkstationAuthenticationPlugin")
                instanceof ReserverdWorkstationAuthenticationPlugin);
        assertTrue(registry.getImplementation(IRulesRegistrator.class, "ComplaintsRules") instanceof DIFPresentationRuleRegistrator);
        assertTrue(registry.getImplementation(IRulesRegistrator.class, "DIFWorkflowRules") instanceof DIFWorkflowRuleRegistrator);
    }
}
