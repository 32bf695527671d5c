/*
 * Shows "type: name" for a record that refers to a DEM entity through a type attribute and an id
 * attribute, resolving the name through the DEM manager; the column cannot be sorted.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * A column that names the registered entity (provider, application, service, stage) that two
 * attributes of the record give by type and id.
 */
public class DEMEntityCalcField extends AbstractCalcField {

    private final String typeAttribute;
    private final String idAttribute;

    public DEMEntityCalcField(String typeAttribute, String idAttribute) {
        this.typeAttribute = typeAttribute;
        this.idAttribute = idAttribute;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String type = getAttributeAsString(record, typeAttribute);
        String id = getAttributeAsString(record, idAttribute);
        // If either attribute is missing the cell is left empty (null).
        if (type == null || id == null) {
            return null;
        }
        Entity entityType;
        try {
            // The type text is upper-cased to match the Entity constants, so "application" selects
            // APPLICATION; an unknown type skips the lookup and shows the raw "type: id".
            entityType = Entity.valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            return type + ": " + id;
        }
        IEntity entity = DIFIoCRegistry.get(IDEMManager.class).getEntity(entityType, id);
        // When the manager finds no entity, the id takes the name's place, so "application" with
        // id "42" shows "application: 42".
        return type + ": " + (entity == null ? id : entity.getName());
    }
}
