package pt.bratevex.dif.presentation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import pt.bratevex.dif.runner.DIFRunner;

/**
 * Drives requests through the runner, in one session, and gives what it printed.
 */
public abstract class RunnerTestSupport {

    public static final String PASSWORD = "first-Pass1";

    static {
        System.setProperty("DIFRunner.initialPassword", PASSWORD);
    }

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    private final DIFRunner runner = new DIFRunner(new PrintStream(output, true, StandardCharsets.UTF_8));

    {
        runner.start();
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

    /** The security token that the runner's session hands out (as a page would carry it). */
    protected String securityToken() {
        try {
            java.lang.reflect.Field session = DIFRunner.class.getDeclaredField("session");
            session.setAccessible(true);
            return ((pt.bratevex.dif.controller.objects.DIFSession) session.get(runner)).getLatestValidSecurityToken();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
