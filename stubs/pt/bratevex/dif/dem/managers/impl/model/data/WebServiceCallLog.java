/* Stand-in for the framework's WebServiceCallLog: one call of a web service method, its date and outcome (success "S" or "N"); table DIF.WEBSERVICECALLLOG. */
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
@Table(name = "WEBSERVICECALLLOG", schema = "DIF")
public class WebServiceCallLog {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "WEB_SERVICE")
    private String webService;

    @Column(name = "WEB_METHOD")
    private String webMethod;

    @Column(name = "DATE_LOG")
    private Timestamp dateLog;

    @Column(name = "SUCCESS")
    private String success;

    @Column(name = "ERROR")
    private String error;

    @Column(name = "STACKTRACE")
    private String stacktrace;

    public static IDataSet<WebServiceCallLog> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WebServiceCallLog.class);
    }
}
