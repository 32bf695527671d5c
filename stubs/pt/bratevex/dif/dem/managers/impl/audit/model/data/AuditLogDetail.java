/* Stand-in for the framework's AuditLogDetail: one column's change within an audited operation; table DIF.AUDITLOGDETAIL. */
package pt.bratevex.dif.dem.managers.impl.audit.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "AUDITLOGDETAIL", schema = "DIF")
public class AuditLogDetail {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public AuditLog.Path auditLog() {
            return new AuditLog.Path("auditLog.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "AUDIT_LOG_ID")
    private AuditLog auditLog;

    @Column(name = "COLUMN_NAME")
    private String columnName;

    @Column(name = "PREVIOUS_VALUE")
    private String previousValue;

    @Column(name = "NEW_VALUE")
    private String newValue;

    public static FKs FK() {
        return new FKs();
    }
}
