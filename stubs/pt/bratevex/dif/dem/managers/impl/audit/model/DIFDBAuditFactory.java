/* Stand-in for the framework's DIFDBAuditFactory: the name of the audit repository's session factory (served by the one repository). */
package pt.bratevex.dif.dem.managers.impl.audit.model;

public final class DIFDBAuditFactory {

    public static final String SESSION_FACTORY_NAME = "DIFDBAudit";

    private DIFDBAuditFactory() {
    }
}
