/*
 * Turns an application id held in a record attribute into that application's name, looked up
 * through the DEM manager taken from the IoC registry; the grid still sorts on the raw id
 * attribute.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * A column that shows the name of the application whose id the record's attribute holds.
 */
public class ApplicationName extends AbstractCalcField {

    private final String attribute;

    public ApplicationName(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String id = getAttributeAsString(record, attribute);
        // No lookup happens when the attribute is absent, and if the manager finds no application
        // the raw id is shown instead of a name.
        IEntity application = id == null ? null : DIFIoCRegistry.get(IDEMManager.class).getEntity(Entity.APPLICATION, id);
        return application == null ? id : application.getName();
    }
}
