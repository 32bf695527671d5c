/*
 * Stand-in for the mail (SMTP) server that the framework sends its mails to: it keeps each mail
 * it accepts in memory, where the run reads it (the runner prints the mails a request delivered),
 * and writes a line to the log. Nothing leaves this machine. A mail with no recipient is refused.
 */
package pt.bratevex.dif.utils.mail;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.utils.logging.DIFLogger;

public final class MailServer {

    /** A mail as the server accepted it. */
    public static final class Message {

        private final String to;
        private final String subject;
        private final String body;

        Message(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "to " + to + ", subject " + subject + ": " + (body == null ? "" : body.replaceAll("\\s*\\n\\s*", " "));
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    private MailServer() {
    }

    static void deliver(MailAction mail) throws Exception {
        List<String> recipients = new ArrayList<>();
        for (String addresses : new String[] {mail.getAddressTo(), mail.getAddressCC(), mail.getAddressBCC()}) {
            if (addresses != null && !addresses.isBlank()) {
                recipients.add(addresses.trim());
            }
        }
        if (recipients.isEmpty()) {
            throw new Exception("The mail server refused a mail with no recipient");
        }
        Message message = new Message(String.join(", ", recipients), mail.getSubject(), mail.getBody());
        synchronized (messages) {
            messages.add(message);
        }
        DIFLogger.getLogger().info("Mail kept by the mail server stand-in: " + message);
    }

    /** The mails accepted so far, in order. */
    public static List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
