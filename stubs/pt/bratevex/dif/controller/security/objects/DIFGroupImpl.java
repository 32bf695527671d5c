/* Stand-in for the framework's DIFGroupImpl: a plain group bean. */
package pt.bratevex.dif.controller.security.objects;

public class DIFGroupImpl implements IDIFGroup {

    private String id;
    private String name;
    private String description;
    private String parentGroupID;

    public DIFGroupImpl() {
    }

    public DIFGroupImpl(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A copy, so that a caller's changes reach the manager only through updateGroup. */
    public DIFGroupImpl(IDIFGroup group) {
        this(group.getID(), group.getName());
        this.description = group.getDescription();
        this.parentGroupID = group.getParentGroupID();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getParentGroupID() {
        return parentGroupID;
    }

    public void setParentGroupID(String parentGroupID) {
        this.parentGroupID = parentGroupID;
    }
}
