/* Stand-in for the framework's HistExternalSystemSignature: one state an external signature call went through, with what was sent and received; table DIF.HISTEXTERNALSYSTEMSIGNATURE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "HISTEXTERNALSYSTEMSIGNATURE", schema = "DIF")
public class HistExternalSystemSignature {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "externalStatusDate", "externalSystemStatus", "externalSystemData", "status",
                    "statusDate", "internalErrorLog", "processId", "dataSentToExternal"));
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public ExternalSystemSignature.Path externalSystemSignature() {
            return new ExternalSystemSignature.Path("externalSystemSignature.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "EXTERNAL_SYSTEM_SIGNATURE_ID")
    private ExternalSystemSignature externalSystemSignature;

    @Column(name = "EXTERNAL_STATUS_DATE")
    private Timestamp externalStatusDate;

    @Column(name = "EXTERNAL_SYSTEM_STATUS")
    private String externalSystemStatus;

    @Lob
    @Column(name = "EXTERNAL_SYSTEM_DATA")
    private String externalSystemData;

    @Column(name = "STATUS")
    private String status;

    @Column(name = "STATUS_DATE")
    private Timestamp statusDate;

    @Lob
    @Column(name = "INTERNAL_ERROR_LOG")
    private String internalErrorLog;

    @Column(name = "PROCESS_ID")
    private String processId;

    @Lob
    @Column(name = "DATA_SENT_TO_EXTERNAL")
    private String dataSentToExternal;

    public static IDataSet<HistExternalSystemSignature> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(HistExternalSystemSignature.class);
    }

    public static FKs FK() {
        return new FKs();
    }

    public void setExternalSystemSignature(ExternalSystemSignature externalSystemSignature) {
        this.externalSystemSignature = externalSystemSignature;
    }

    public void setExternalStatusDate(Timestamp externalStatusDate) {
        this.externalStatusDate = externalStatusDate;
    }

    public void setExternalSystemStatus(String externalSystemStatus) {
        this.externalSystemStatus = externalSystemStatus;
    }

    public void setExternalSystemData(String externalSystemData) {
        this.externalSystemData = externalSystemData;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDate(Timestamp statusDate) {
        this.statusDate = statusDate;
    }

    public void setInternalErrorLog(String internalErrorLog) {
        this.internalErrorLog = internalErrorLog;
    }

    public void setDataSentToExternal(String dataSentToExternal) {
        this.dataSentToExternal = dataSentToExternal;
    }
}
