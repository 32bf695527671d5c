/*
 * Turns a user id read from a record into that user's name for a grid column. The name is looked
 * up through the identity manager taken from the IoC registry, and the raw id is shown whenever no
 * name can be had.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.exception.security.IdentityManagerException;

/**
 * A column that shows the name of the user whose id the record's attribute holds.
 */
public class UserNameCalcField extends AbstractCalcField {

    private final String attribute;

    public UserNameCalcField(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getOrderByField() {
        // Sorting uses the stored id, not the shown name.
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String userID = getAttributeAsString(record, attribute);
        try {
            // A null id skips the lookup, so the cell is null; when the manager returns no user,
            // the id itself is shown.
            IDIFUser user = userID == null ? null : DIFIoCRegistry.get(IIdentityManager.class).getUser(userID);
            return user == null ? userID : user.getName();
        } catch (IdentityManagerException e) {
            // A lookup failure is not passed on: the cell shows the id instead.
            return userID;
        }
    }
}
