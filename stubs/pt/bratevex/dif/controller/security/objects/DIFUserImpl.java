/* Stand-in for the framework's DIFUserImpl: a plain user bean. */
package pt.bratevex.dif.controller.security.objects;

public class DIFUserImpl implements IDIFUser {

    private String id;
    private String name;
    private String nick;
    private String email;

    public DIFUserImpl(String id, String name, String nick, String email) {
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.email = email;
    }

    /** A copy, so that a caller's changes reach the manager only through updateUser. */
    public DIFUserImpl(IDIFUser user) {
        this(user.getID(), user.getName(), user.getNick(), user.getEmail());
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
