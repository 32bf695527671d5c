/* Stand-in for the framework's IAuditService: the audit log and its details, as data sets over the repository. */
package pt.bratevex.dif.dem.managers.impl.audit.model;

import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLogDetail;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IAuditService {

    IDataSet<AuditLog> getAuditLogDataSet();

    IDataSet<AuditLogDetail> getAuditLogDetailDataSet();
}
