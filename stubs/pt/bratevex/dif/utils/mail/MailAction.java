/* Stand-in for the framework's MailAction: a mail in a pool; running it hands the mail to the mail server stand-in. */
package pt.bratevex.dif.utils.mail;

import pt.bratevex.dif.pools.AbstractAction;

public class MailAction extends AbstractAction {

    private String addressTo;
    private String addressCC;
    private String addressBCC;
    private String subject;
    private String body;
    private MailType type;

    @Override
    protected MailAction doExecute() throws Exception {
        MailServer.deliver(this);
        return this;
    }

    public String getAddressTo() {
        return addressTo;
    }

    public void setAddressTo(String addressTo) {
        this.addressTo = addressTo;
    }

    public String getAddressCC() {
        return addressCC;
    }

    public void setAddressCC(String addressCC) {
        this.addressCC = addressCC;
    }

    public String getAddressBCC() {
        return addressBCC;
    }

    public void setAddressBCC(String addressBCC) {
        this.addressBCC = addressBCC;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public MailType getType() {
        return type;
    }

    public void setType(MailType type) {
        this.type = type;
    }
}
