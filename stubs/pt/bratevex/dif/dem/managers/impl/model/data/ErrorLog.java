/* Stand-in for the framework's ErrorLog: one error an application reported, with its date and description; table DIF.ERRORLOG. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ERRORLOG", schema = "DIF")
public class ErrorLog {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "ERRO_DATE")
    private Timestamp erroDate;

    @Column(name = "APP_NAME")
    private String appName;

    @Column(name = "ERROR_DESCRIPTION")
    private String errorDescription;

    public String getAppName() {
        return appName;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
