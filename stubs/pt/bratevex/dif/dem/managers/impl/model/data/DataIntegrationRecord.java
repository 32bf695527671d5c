/* Stand-in for the framework's DataIntegrationRecord: one record (an entity and the operation on it) of a data integration set; table DIF.DATAINTEGRATIONRECORD. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DATAINTEGRATIONRECORD", schema = "DIF")
public class DataIntegrationRecord {

    /** Attribute paths reached from a record. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String ENTITYID() {
            return prefix + "entityId";
        }

        public String ENTITYTYPE() {
            return prefix + "entityType";
        }

        public String OPERATIONID() {
            return prefix + "operationId";
        }

        public String ROOT() {
            return prefix + "root";
        }

        public DataIntegrationSet.Path dataIntegrationSet() {
            return new DataIntegrationSet.Path(prefix + "dataIntegrationSet.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "ENTITY_ID")
    private String entityId;

    @Column(name = "ENTITY_TYPE")
    private String entityType;

    @Column(name = "OPERATION_ID")
    private String operationId;

    @Column(name = "ROOT")
    private Boolean root;

    @ManyToOne
    @JoinColumn(name = "DATA_INTEGRATION_SET_ID")
    private DataIntegrationSet dataIntegrationSet;
}
