/* Stand-in for the framework's UserBean: a user of the identity manager as a record of the users cache. */
package pt.bratevex.dif.utils.identity;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

public class UserBean {

    private final IDIFUser user;

    public UserBean(IDIFUser user) {
        this.user = user;
    }

    public IDIFUser getUser() {
        return user;
    }

    public String getId() {
        return user.getID();
    }

    public String getName() {
        return user.getName();
    }

    public String getEmail() {
        return user.getEmail();
    }
}
