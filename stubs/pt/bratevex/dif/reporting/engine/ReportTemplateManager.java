/* Stand-in for the framework's ReportTemplateManager: who may edit a report template, and the template's areas copied onto its report instances. */
package pt.bratevex.dif.reporting.engine;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;

public class ReportTemplateManager {

    private static final ReportTemplateManager INSTANCE = new ReportTemplateManager();

    public static ReportTemplateManager getInstance() {
        return INSTANCE;
    }

    /** An existing template may be edited by a logged user of the Administrators group. */
    public boolean canEditReportTemplate(IDIFSession session, Long reportTemplateID) {
        try {
            return session.isLogged() && session.getUser().getGroupIDs().contains("Administrators")
                    && ReportTemplate.getDataSetInstance().get(reportTemplateID) != null;
        } catch (IdentityManagerException | DataSetException e) {
            return false;
        }
    }

    /**
     * Gives each report instance of the template the current content of the areas (of that
     * template) whose ids are given; the worker shows the instances done.
     *
     * @return the number of instances updated
     */
    public Long updateReportInstancesAreas(Long reportTemplateID, List<String> areaIDs, GenericServerProcessWorker worker)
            throws DataSetException {
        List<ReportInstance> instances = ReportInstance.getDataSetInstance().query()
                .equals(ReportInstance.FK().reportTemplate().ID(), reportTemplateID.toString()).asList();
        worker.setTotal(instances.size());
        long processed = 0;
        for (ReportInstance instance : instances) {
            for (String areaID : areaIDs) {
                ReportTemplateArea area = ReportTemplateArea.getDataSetInstance().get(areaID);
                if (area != null && reportTemplateID.equals(area.getReportTemplate().getId())) {
                    ReportInstanceArea instanceArea = ReportInstanceArea.getDataSetInstance().query()
                            .equals(ReportInstanceArea.FK().reportInstance().ID(), instance.getId().toString())
                            .equals(ReportInstanceArea.FK().reportTemplateArea().ID(), areaID).singleValue();
                    if (instanceArea == null) {
                        instanceArea = new ReportInstanceArea();
                        instanceArea.setReportInstance(instance);
                        instanceArea.setReportTemplateArea(area);
                        instanceArea.setContent(area.getContent());
                        ReportInstanceArea.getDataSetInstance().insert(instanceArea);
                    } else {
                        instanceArea.setContent(area.getContent());
                        ReportInstanceArea.getDataSetInstance().update(instanceArea);
                    }
                }
            }
            worker.setCurrent((int) ++processed);
        }
        return processed;
    }
}
