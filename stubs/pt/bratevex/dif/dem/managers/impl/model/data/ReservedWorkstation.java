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

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), NAME("name"), IP_ADDRESS("ipAddress"), DESCRIPTION("description"), RESTRICTED_ACCESS("restrictedAccess");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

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

    @Column(name = "NAME")
    private String name;

    @Column(name = "IP_ADDRESS")
    private String ipAddress;

    @Column(name = "DESCRIPTION")
    private String description;

    /** "1" when only the workstation's listed users may log in from it. */
    @Column(name = "RESTRICTED_ACCESS")
    private String restrictedAccess;

    public static IDataSet<ReservedWorkstation> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReservedWorkstation.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRestrictedAccess() {
        return restrictedAccess;
    }

    public void setRestrictedAccess(String restrictedAccess) {
        this.restrictedAccess = restrictedAccess;
    }
}
