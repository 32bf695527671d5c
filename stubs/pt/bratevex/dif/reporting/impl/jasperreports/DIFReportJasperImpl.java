/* Stand-in for the framework's DIFReportJasperImpl: a compiled Jasper report and the folder its other files (images, subreports) are read from. */
package pt.bratevex.dif.reporting.impl.jasperreports;

import net.sf.jasperreports.engine.JasperReport;

public class DIFReportJasperImpl {

    private final JasperReport jasperReport;
    private final String folder;

    DIFReportJasperImpl(JasperReport jasperReport, String folder) {
        this.jasperReport = jasperReport;
        this.folder = folder;
    }

    JasperReport getJasperReport() {
        return jasperReport;
    }

    String getFolder() {
        return folder;
    }
}
