/* Stand-in for the framework's audit service: data sets over DIF.AUDIT_LOG and DIF.AUDITLOGDETAIL. */
package pt.bratevex.dif.dem.managers.impl.audit.model;

import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLog;
import pt.bratevex.dif.dem.managers.impl.audit.model.data.AuditLogDetail;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

public class AuditServiceImpl implements IAuditService {

    @Override
    public IDataSet<AuditLog> getAuditLogDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(AuditLog.class);
    }

    @Override
    public IDataSet<AuditLogDetail> getAuditLogDetailDataSet() {
        return DIFRepositoryFactory.getDataSetInstance(AuditLogDetail.class);
    }
}
