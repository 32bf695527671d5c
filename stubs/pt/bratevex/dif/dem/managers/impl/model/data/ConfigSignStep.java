/* Stand-in for the framework's ConfigSignStep: one step of a signature configuration (order, action, signer, page, position); table DIF.CONFIGSIGNSTEP. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
@Table(name = "CONFIGSIGNSTEP", schema = "DIF")
public class ConfigSignStep {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "signatureOrder", "action", "userBusinessId", "profileId", "signaturePage",
                    "signatureTypes", "signaturePositionHorizontal", "signaturePositionVertical"));
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public ConfigSignature.Path configSignature() {
            return new ConfigSignature.Path("configSignature.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "CONFIG_SIGNATURE_ID")
    private ConfigSignature configSignature;

    @Column(name = "SIGNATURE_ORDER")
    private Long signatureOrder;

    @Column(name = "ACTION")
    private String action;

    @Column(name = "USER_BUSINESS_ID")
    private String userBusinessId;

    @Column(name = "PROFILE_ID")
    private String profileId;

    @Column(name = "SIGNATURE_PAGE")
    private Long signaturePage;

    @Column(name = "SIGNATURE_TYPES")
    private String signatureTypes;

    @Column(name = "SIGNATURE_POSITION_HORIZONTAL")
    private Long signaturePositionHorizontal;

    @Column(name = "SIGNATURE_POSITION_VERTICAL")
    private Long signaturePositionVertical;

    public static IDataSet<ConfigSignStep> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConfigSignStep.class);
    }

    public static FKs FK() {
        return new FKs();
    }

    public String getAction() {
        return action;
    }

    public String getUserBusinessId() {
        return userBusinessId;
    }
}
