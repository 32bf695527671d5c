/* Stand-in for the framework's IDIFGroup: a group of the identity manager. */
package pt.bratevex.dif.controller.security.objects;

public interface IDIFGroup {

    String getID();

    void setID(String id);

    String getName();

    void setName(String name);

    String getDescription();

    String getParentGroupID();

    void setParentGroupID(String parentGroupID);
}
