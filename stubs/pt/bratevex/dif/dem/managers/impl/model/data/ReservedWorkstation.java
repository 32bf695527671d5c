/* Stand-in for the framework's ReservedWorkstation: a workstation (by IP address) whose access may be restricted to listed users; table DIF.RESERVEDWORKSTATION. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;

@Entity
@Table(name = "RESERVEDWORKSTATION", schema = "DIF")
public class ReservedWorkstation {

    /** Attribute names of a ReservedWorkstation reached through an association, e.g. "reservedWorkstation.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "IP_ADDRESS")
    private String ipAddress;

    /** "1" when only the workstation's listed users may log in from it. */
    @Column(name = "RESTRICTED_ACCESS")
    private String restrictedAccess;

    public static IDataSet<ReservedWorkstation> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReservedWorkstation.class);
    }

    public Long getId() {
        return id;
    }
}
