/* Stand-in for the framework's DocumentRepositoryConfiguration: the document repository's settings (mode, default category, maximum document size in bytes, file-system paths). */
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DocumentRepositoryConfiguration {

    private String mode = "db";
    private Long defaultCategory;
    private String maxDocumentSize = "10485760";
    private String fileSystemLocalRepositoryPath;
    private String fileSystemLocalRepositoryArchivePath;
    private String fileSystemLocalRepositoryExpiredPath;

    public static DocumentRepositoryConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(DocumentRepositoryConfiguration.class);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Long getDefaultCategory() {
        return defaultCategory;
    }

    public void setDefaultCategory(Long defaultCategory) {
        this.defaultCategory = defaultCategory;
    }

    public Long getMaxDocumentSize() {
        return Long.valueOf(maxDocumentSize.trim());
    }

    public void setMaxDocumentSize(String maxDocumentSize) {
        this.maxDocumentSize = maxDocumentSize;
    }

    public String getFileSystemLocalRepositoryPath() {
        return fileSystemLocalRepositoryPath;
    }

    public void setFileSystemLocalRepositoryPath(String fileSystemLocalRepositoryPath) {
        this.fileSystemLocalRepositoryPath = fileSystemLocalRepositoryPath;
    }

    public String getFileSystemLocalRepositoryArchivePath() {
        return fileSystemLocalRepositoryArchivePath;
    }

    public void setFileSystemLocalRepositoryArchivePath(String fileSystemLocalRepositoryArchivePath) {
        this.fileSystemLocalRepositoryArchivePath = fileSystemLocalRepositoryArchivePath;
    }

    public String getFileSystemLocalRepositoryExpiredPath() {
        return fileSystemLocalRepositoryExpiredPath;
    }

    public void setFileSystemLocalRepositoryExpiredPath(String fileSystemLocalRepositoryExpiredPath) {
        this.fileSystemLocalRepositoryExpiredPath = fileSystemLocalRepositoryExpiredPath;
    }
}
