/* Stand-in for the framework's AccessLog: one access to a stage, by whom, when and with what error; table DIF.ACCESSLOG. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.IBeanAttributes;

@Entity
@Table(name = "ACCESSLOG", schema = "DIF")
public class AccessLog implements IBeanAttributes {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "ACCESS_DATE")
    private Timestamp accessDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "STAGE_ID")
    private String stageId;

    @Column(name = "ERROR_REPORT")
    private String errorReport;

    @Override
    public Object getAttribute(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttribute(attributeName);
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttributeAsString(attributeName);
    }
}
