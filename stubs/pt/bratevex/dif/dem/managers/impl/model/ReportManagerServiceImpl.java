/* Stand-in for the framework's report manager service: the report templates' data sets over the repository. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ReportManagerServiceImpl implements IReportManagerService {

    @Override
    public IDataSet<JasperReportTemplate> getJasperReportTemplateDataSet() {
        return JasperReportTemplate.getDataSetInstance();
    }
}
