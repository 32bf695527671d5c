/* Stand-in for the framework's DIFUserFromGroupProfile: the profile of the users of one identity-manager group. */
package pt.bratevex.dif.workflow.definition;

public class DIFUserFromGroupProfile extends AbstractProfileDefinition {

    public DIFUserFromGroupProfile(String name, String groupID) {
        super(name, null, groupID, null);
    }
}
