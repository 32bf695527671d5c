/* Stand-in for the framework's Workflow: one version of a workflow registered from its IoC implementation (businessClassId is its binding ID); table DIF.WORKFLOW. */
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
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOW", schema = "DIF")
public class Workflow extends AbstractBeanAttributes {

    /** Attribute names of a Workflow reached through an association, e.g. "workflow.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String BUSINESSVERSION() {
            return prefix + "businessVersion";
        }

        public String VERSION() {
            return prefix + "version";
        }

        public String path() {
            return prefix.substring(0, prefix.length() - 1);
        }

        @Override
        public String toString() {
            return path();
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public FileBundle.Path fileBundle() {
            return new FileBundle.Path("fileBundle.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "NAME_TRANSLATION")
    private String nameTranslation;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "BUSINESS_CLASS_ID")
    private String businessClassId;

    @Column(name = "APPLICATION_ID")
    private String applicationId;

    @Column(name = "BUSINESS_VERSION")
    private Long businessVersion;

    @Column(name = "VERSION")
    private Long version;

    @Column(name = "IS_ACTIVE")
    private Boolean isActive;

    @Column(name = "STAGE_ID")
    private String stageId;

    @Column(name = "ON_CREATE_STAGE_ID")
    private String onCreateStageId;

    @ManyToOne
    @JoinColumn(name = "FILE_BUNDLE_ID")
    private FileBundle fileBundle;

    public static IDataSet<Workflow> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Workflow.class);
    }

    public static Workflow getInstance(Long id) {
        return getInstance(Workflow.class, id);
    }

    public static FKs FK() {
        return new FKs();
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

    public String getNameTranslation() {
        return nameTranslation;
    }

    public void setNameTranslation(String nameTranslation) {
        this.nameTranslation = nameTranslation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBusinessClassId() {
        return businessClassId;
    }

    public void setBusinessClassId(String businessClassId) {
        this.businessClassId = businessClassId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Long getBusinessVersion() {
        return businessVersion;
    }

    public void setBusinessVersion(Long businessVersion) {
        this.businessVersion = businessVersion;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public boolean isIsActive() {
        return Boolean.TRUE.equals(isActive);
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getOnCreateStageId() {
        return onCreateStageId;
    }

    public void setOnCreateStageId(String onCreateStageId) {
        this.onCreateStageId = onCreateStageId;
    }

    public FileBundle getFileBundle() {
        return fileBundle;
    }

    public void setFileBundle(FileBundle fileBundle) {
        this.fileBundle = fileBundle;
    }
}
