/* Stand-in for the framework's ProcessLog: one execution of a process, by whom, when and whether it succeeded; table DIF.PROCESSLOG. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "PROCESSLOG", schema = "DIF")
public class ProcessLog {

    /** The bean's attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), PROCESS_TYPE_ID("processTypeId"), USER_ID("userId"), EXECUTION_DATE("executionDate"), SUCCESS("success");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "PROCESS_TYPE_ID")
    private String processTypeId;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "EXECUTION_DATE")
    private Timestamp executionDate;

    @Column(name = "SUCCESS")
    private Boolean success;

    public static IDataSet<ProcessLog> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ProcessLog.class);
    }
}
