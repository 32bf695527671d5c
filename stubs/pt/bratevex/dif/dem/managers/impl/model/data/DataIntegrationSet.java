/* Stand-in for the framework's DataIntegrationSet: one batch of records brought in by a process of an installation (its configuration id); table DIF.DATAINTEGRATIONSET. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DATAINTEGRATIONSET", schema = "DIF")
public class DataIntegrationSet {

    /** Attribute paths reached from a set. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String CONFIGID() {
            return prefix + "configId";
        }

        public String CREATIONDATE() {
            return prefix + "creationDate";
        }

        public String PROCESSID() {
            return prefix + "processId";
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "PROCESS_ID")
    private String processId;
}
