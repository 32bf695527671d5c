/* Stand-in for the framework's DataIntegrationField: one field value of a data integration record, and whether it was integrated; table DIF.DATAINTEGRATIONFIELD. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "DATAINTEGRATIONFIELD", schema = "DIF")
public class DataIntegrationField {

    /** Attribute paths reached through this bean's associations. */
    public static class FKs {
        public DataIntegrationRecord.Path dataIntegrationRecordByDataIntegrationRecordId() {
            return new DataIntegrationRecord.Path("dataIntegrationRecordByDataIntegrationRecordId.");
        }

        public DataIntegrationRecord.Path dataIntegrationRecordByRelationRecordId() {
            return new DataIntegrationRecord.Path("dataIntegrationRecordByRelationRecordId.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "FIELD_ID")
    private String fieldId;

    @Column(name = "INTEGRATED")
    private Boolean integrated;

    @Column(name = "`VALUE`", length = 4000)
    private String value;

    @ManyToOne
    @JoinColumn(name = "DATA_INTEGRATION_RECORD_ID")
    private DataIntegrationRecord dataIntegrationRecordByDataIntegrationRecordId;

    @ManyToOne
    @JoinColumn(name = "RELATION_RECORD_ID")
    private DataIntegrationRecord dataIntegrationRecordByRelationRecordId;

    public static IDataSet<DataIntegrationField> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(DataIntegrationField.class);
    }

    public static FKs FK() {
        return new FKs();
    }
}
