/* Stand-in for the framework's IDIFUser: a user of the identity manager. */
package pt.bratevex.dif.controller.security.objects;

public interface IDIFUser {

    String getID();

    String getName();

    void setName(String name);

    String getNick();

    void setNick(String nick);

    String getEmail();

    void setEmail(String email);
}
