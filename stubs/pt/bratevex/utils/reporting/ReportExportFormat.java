/* Stand-in for the framework's ReportExportFormat: the formats a report or document is exported in. */
package pt.bratevex.utils.reporting;

public enum ReportExportFormat {
    PDF
}
