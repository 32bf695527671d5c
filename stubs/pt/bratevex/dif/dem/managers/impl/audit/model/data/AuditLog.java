/* Stand-in for the framework's AuditLog: one audited operation (C, U or D) on an entity instance; table DIF.AUDIT_LOG, ids assigned by the writer. */
package pt.bratevex.dif.dem.managers.impl.audit.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "AUDIT_LOG", schema = "DIF")
public class AuditLog {

    /** Attribute names of an AuditLog reached through an association, e.g. "auditLog.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        /** The relation's path, e.g. "server". */
        @Override
        public String toString() {
            return prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @Column(name = "ID")
    private long id;

    @Column(name = "APP")
    private String app;

    @Column(name = "USERID")
    private String userid;

    @Column(name = "ENTITY_NAME")
    private String entityName;

    @Column(name = "OPERATION")
    private Character operation;

    @Column(name = "OPERATION_DATE")
    private Timestamp operationDate;

    @Column(name = "INSTANCE_ID")
    private String instanceId;

    @Column(name = "PROCESS")
    private String process;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setOperation(Character operation) {
        this.operation = operation;
    }

    public void setOperationDate(Timestamp operationDate) {
        this.operationDate = operationDate;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
