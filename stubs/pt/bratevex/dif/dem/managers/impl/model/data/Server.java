/* Stand-in for the framework's Server: a server node of the installation, with its address, boot and last sync; table DIF.SERVER. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SERVER", schema = "DIF")
public class Server {

    /** Attribute names of a Server reached through an association, e.g. "server.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        /** The relation's path, e.g. "server". */
        @Override
        public String toString() {
            return prefix.substring(0, prefix.length() - 1);
        }

        public String NAME() {
            return prefix + "name";
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CONTEXT_ROOT")
    private String contextRoot;

    @Column(name = "ENDPOINT_BASE_URL")
    private String endpointBaseUrl;

    @Column(name = "IP_ADDRESS")
    private String ipAddress;

    @Column(name = "MACHINE_SERVER_UID")
    private String machineServerUid;

    @Column(name = "ACTIVE")
    private Boolean active;

    @Column(name = "MISSING")
    private Boolean missing;

    @Column(name = "BOOT_TIME")
    private Timestamp bootTime;

    @Column(name = "LAST_SYNC")
    private Timestamp lastSync;

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }

    public String getEndpointBaseUrl() {
        return endpointBaseUrl;
    }

    public void setEndpointBaseUrl(String endpointBaseUrl) {
        this.endpointBaseUrl = endpointBaseUrl;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMachineServerUid() {
        return machineServerUid;
    }

    public void setMachineServerUid(String machineServerUid) {
        this.machineServerUid = machineServerUid;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setMissing(Boolean missing) {
        this.missing = missing;
    }

    public void setBootTime(Timestamp bootTime) {
        this.bootTime = bootTime;
    }

    public void setLastSync(Timestamp lastSync) {
        this.lastSync = lastSync;
    }
}
