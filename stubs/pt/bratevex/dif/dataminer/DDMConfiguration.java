/* Stand-in for the framework's DDMConfiguration: the dashboards' settings (the SQL editor's help template and the folder of SQL templates). */
package pt.bratevex.dif.dataminer;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DDMConfiguration {

    private String sqlEditorHelpTemplate = "templates/ddm/sqlEditorHelp.html";
    private String sqlTemplatesFolder;

    public static DDMConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(DDMConfiguration.class);
    }

    public String getSqlEditorHelpTemplate() {
        return sqlEditorHelpTemplate;
    }

    public void setSqlEditorHelpTemplate(String sqlEditorHelpTemplate) {
        this.sqlEditorHelpTemplate = sqlEditorHelpTemplate;
    }

    public String getSqlTemplatesFolder() {
        return sqlTemplatesFolder;
    }

    public void setSqlTemplatesFolder(String sqlTemplatesFolder) {
        this.sqlTemplatesFolder = sqlTemplatesFolder;
    }
}
