/* Stand-in for the framework's ConfigSignature: a named signature configuration (who signs, personally and institutionally, and when); table DIF.CONFIGSIGNATURE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "CONFIGSIGNATURE", schema = "DIF")
public class ConfigSignature extends AbstractBeanAttributes {

    /** Attribute names of a ConfigSignature reached through an association, e.g. "configSignature.id". */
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

    @Column(name = "PERSONAL_SIGNATURE")
    private String personalSignature;

    @Column(name = "INSTITUCIONAL_SIGNATURE")
    private String institucionalSignature;

    @Column(name = "INSTITUCIONAL_SIGN_TIMMING")
    private String institucionalSignTimming;

    public static IDataSet<ConfigSignature> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConfigSignature.class);
    }

    /** The configuration with the id, or null (also for a null id). */
    public static ConfigSignature getInstance(Long id) {
        return getInstance(ConfigSignature.class, id);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonalSignature(String personalSignature) {
        this.personalSignature = personalSignature;
    }

    public void setInstitucionalSignature(String institucionalSignature) {
        this.institucionalSignature = institucionalSignature;
    }

    public void setInstitucionalSignTimming(String institucionalSignTimming) {
        this.institucionalSignTimming = institucionalSignTimming;
    }
}
