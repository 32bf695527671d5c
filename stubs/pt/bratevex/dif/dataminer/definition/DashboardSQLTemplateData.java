/* Stand-in for the framework's DashboardSQLTemplateData: an SQL text offered to indicator editors, with its title and description. */
package pt.bratevex.dif.dataminer.definition;

public class DashboardSQLTemplateData {

    private final String sqlText;
    private final String title;
    private final String description;

    public DashboardSQLTemplateData(String sqlText, String title, String description) {
        this.sqlText = sqlText;
        this.title = title;
        this.description = description;
    }

    public String getSqlText() {
        return sqlText;
    }

    public String getTitle(String language) {
        return title;
    }

    public String getDescription(String language) {
        return description;
    }
}
