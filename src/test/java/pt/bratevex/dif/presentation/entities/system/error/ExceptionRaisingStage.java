/*
 * Authentication and authorization are both off, so the error tests reach this stage without
 * logging in. The message or flag set in each case is what ErrorStagesTest looks for on the error
 * pages. Any unlisted kind falls to IllegalArgumentException, which the general error stage
 * handles.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.exception.ConstraintViolationException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.exception.AbstractCustomBusinessException;
import pt.bratevex.dif.exception.controller.LicenseViolationException;
import pt.bratevex.dif.exception.controller.SessionTimeoutException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.exception.security.SQLInjectionAttackException;
import pt.bratevex.dif.utils.extensions.document.UnauthorizedDocumentAccess;

/**
 * Test stage that raises the exception named by its "kind" parameter, for the error pages to handle.
 */
@StageDefinition(name = "Exception raising test stage", service = "errorhandlingservice")
@DispatcherMode(authenticate = false, authorize = false)
public class ExceptionRaisingStage {

    /**
     * Gives the business kind an exception of this test's own, which reaches businesserrorstage.
     */
    static class TestBusinessException extends AbstractCustomBusinessException {
        private static final long serialVersionUID = 1L;

        TestBusinessException(String message) {
            super(message);
        }
    }

    @Parameter
    protected String kind;

    @Execute
    public void execute() throws Exception {
        switch (kind) {
            case "business": throw new TestBusinessException("rule broken");
            case "license": throw new LicenseViolationException("licence expired for stage x");
            // The nested SQLException's message becomes the page content, and UK_NAME is passed as
            // the constraint name.
            case "constraint": throw new ConstraintViolationException("could not insert", new SQLException("unique key violated"), "UK_NAME");
            case "hibernate": throw new HibernateException("session closed");
            // The true argument is what gives this case its page title; the next case uses the
            // one-argument constructor and gets none.
            case "readonly": throw new IdentityManagerException("directory is read-only", true);
            case "identity": throw new IdentityManagerException("no such user");
            case "sqlinjection": throw new SQLInjectionAttackException("' or 1=1");
            case "document": throw new UnauthorizedDocumentAccess("document 7");
            case "session": throw new SessionTimeoutException("session expired");
            // Carries the unmatched kind as its message.
            default: throw new IllegalArgumentException(kind);
        }
    }
}
