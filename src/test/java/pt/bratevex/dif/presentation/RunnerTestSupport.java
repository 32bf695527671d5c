package pt.bratevex.dif.presentation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.runner.DIFRunner;

/**
 * Drives requests through the runner, in one session, and gives what it printed.
 */
public abstract class RunnerTestSupport {

    public static final String PASSWORD = "first-Pass1";
    private static final String SECURITY_TOKEN = "test-token";

    static {
        System.setProperty("DIFRunner.initialPassword", PASSWORD);
        System.setProperty("DIFRunner.securityToken", SECURITY_TOKEN);
    }

    /** A registration manager of the tests alone: every entity registered (the licence itself refuses every key). */
    private static class AllRegistered extends RegistrationManagerImpl {
        @Override
        public boolean isProviderRegistered(String id) {
            return true;
        }

        @Override
        public boolean isApplicationRegistered(String id) {
            return true;
        }

        @Override
        public boolean isServiceRegistered(String id) {
            return true;
        }

        @Override
        public boolean isStageRegistered(String id) {
            return true;
        }
    }

    private static boolean behindTheLicence;

    /** Called from the static block of a test class of jobs behind the licence: its runner finds every entity registered. */
    protected static void beginBehindTheLicence() {
        behindTheLicence = true;
    }

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private final DIFRunner runner = new DIFRunner(new PrintStream(output, true, StandardCharsets.UTF_8));

    {
        runner.start();
        if (behindTheLicence && !(DIFIoCRegistry.get(IRegistrationManager.class) instanceof AllRegistered)) {
            DIFIoCRegistry.getRegistry().addInstance(IRegistrationManager.class, new AllRegistered());
        }
    }

    /** Serves the request lines and gives what they printed, start lines included the first time. */
    protected String run(String... lines) {
        output.reset();
        for (String line : lines) {
            runner.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    protected String login() {
        return run("stage=loginstage form=login _user=admin _pass=" + PASSWORD);
    }

    /** The security token that the runner's session hands out (the runner's setting DIFRunner.securityToken). */
    protected String securityToken() {
        return SECURITY_TOKEN;
    }
}
