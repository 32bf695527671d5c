/* Stand-in for the framework's ServerMessage: a message sent from one server node to another, with its processing outcome; table DIF.SERVERMESSAGE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SERVERMESSAGE", schema = "DIF")
public class ServerMessage {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public Server.Path serverByServerSenderId() {
            return new Server.Path("serverByServerSenderId.");
        }

        public Server.Path serverByServerReceiverId() {
            return new Server.Path("serverByServerReceiverId.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    /** WHEN is an SQL keyword, so the column name is quoted. */
    @Column(name = "`WHEN`")
    private Timestamp when;

    @Column(name = "MESSAGE")
    private String message;

    @Column(name = "ANSWER")
    private String answer;

    @Column(name = "ELAPSED_TIME")
    private Long elapsedTime;

    @Column(name = "PROCESSED")
    private Boolean processed;

    @Column(name = "SUCCESS")
    private Boolean success;

    @ManyToOne
    @JoinColumn(name = "SERVER_SENDER_ID")
    private Server serverByServerSenderId;

    @ManyToOne
    @JoinColumn(name = "SERVER_RECEIVER_ID")
    private Server serverByServerReceiverId;

    public static FKs FK() {
        return new FKs();
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setElapsedTime(Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
