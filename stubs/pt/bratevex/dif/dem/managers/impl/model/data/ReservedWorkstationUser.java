/* Stand-in for the framework's ReservedWorkstationUser: a user allowed on a reserved workstation; table DIF.RESERVEDWORKSTATIONUSER. */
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
@Table(name = "RESERVEDWORKSTATIONUSER", schema = "DIF")
public class ReservedWorkstationUser {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), USER_ID("userId");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public ReservedWorkstation.Path reservedWorkstation() {
            return new ReservedWorkstation.Path("reservedWorkstation.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "USER_ID")
    private String userId;

    @ManyToOne
    @JoinColumn(name = "RESERVED_WORKSTATION_ID")
    private ReservedWorkstation reservedWorkstation;

    public static IDataSet<ReservedWorkstationUser> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReservedWorkstationUser.class);
    }

    public static FKs FK() {
        return new FKs();
    }

    public Long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Ties the user to the workstation with that id (a reference by id, not loaded). */
    public void setReservedWorkstationInstanceFromId(Long reservedWorkstationId) {
        reservedWorkstation = new ReservedWorkstation();
        reservedWorkstation.setId(reservedWorkstationId);
    }
}
