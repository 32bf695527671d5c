/* Stand-in for the framework's GroupBean: a group of the identity manager as a record of the groups cache. */
package pt.bratevex.dif.utils.identity;

import pt.bratevex.dif.controller.security.objects.IDIFGroup;

public class GroupBean {

    private final IDIFGroup group;

    public GroupBean(IDIFGroup group) {
        this.group = group;
    }

    public IDIFGroup getGroup() {
        return group;
    }

    public String getId() {
        return group.getID();
    }

    public String getName() {
        return group.getName();
    }

    public String getDescription() {
        return group.getDescription();
    }

    public String getParentGroupId() {
        return group.getParentGroupID();
    }
}
