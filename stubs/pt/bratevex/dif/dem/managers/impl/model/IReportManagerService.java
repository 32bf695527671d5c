/* Stand-in for the framework's IReportManagerService: the data sets of the report templates. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IReportManagerService {

    IDataSet<JasperReportTemplate> getJasperReportTemplateDataSet();
}
