/* Stand-in for the framework's ServerActivityLog: one run of a server node, from its boot to its last sync; table DIF.SERVERACTIVITYLOG. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SERVERACTIVITYLOG", schema = "DIF")
public class ServerActivityLog {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public Server.Path server() {
            return new Server.Path("server.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "SERVER_ID")
    private Server server;

    @Column(name = "BOOT_TIME")
    private Timestamp bootTime;

    @Column(name = "LAST_SYNC")
    private Timestamp lastSync;

    public static FKs FK() {
        return new FKs();
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setBootTime(Timestamp bootTime) {
        this.bootTime = bootTime;
    }

    public void setLastSync(Timestamp lastSync) {
        this.lastSync = lastSync;
    }
}
