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
    private static final String SECURITY_TOKEN = "test-token";

    static {
        System.setProperty("DIFRunner.initialPassword", PASSWORD);
        System.setProperty("DIFRunner.securityToken", SECURITY_TOKEN);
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

    /** The security token that the runner's session hands out (the runner's setting DIFRunner.securityToken). */
    protected String securityToken() {
        return SECURITY_TOKEN;
    }
}
