/* Stand-in for the framework's MailType: the kind of a mail's body. */
package pt.bratevex.dif.utils.mail;

public enum MailType {
    HTML,
    TEXT
}
