/* Stand-in for the framework's ConversationMessage: one message of a conversation: title and details (with translations), author, privacy, attached document and date; table DIF.CONVERSATIONMESSAGE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "CONVERSATIONMESSAGE", schema = "DIF")
public class ConversationMessage extends AbstractBeanAttributes {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "TITLE_TRANSLATION")
    private String titleTranslation;

    @Lob
    @Column(name = "DETAILS")
    private String details;

    @Lob
    @Column(name = "DETAILS_TRANSLATION")
    private String detailsTranslation;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "USER_DESCRIPTION")
    private String userDescription;

    @Column(name = "IS_PRIVATE")
    private Boolean isPrivate;

    @Column(name = "IS_SYSTEM")
    private Boolean isSystem;

    @Column(name = "DOCUMENT_ID")
    private Long documentId;

    @Column(name = "ACL")
    private String acl;

    @Column(name = "MESSAGE_DATE")
    private Timestamp messageDate;

    @ManyToOne
    @JoinColumn(name = "CONVERSATION_ID")
    private Conversation conversation;

    public static IDataSet<ConversationMessage> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ConversationMessage.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleTranslation() {
        return titleTranslation;
    }

    public void setTitleTranslation(String titleTranslation) {
        this.titleTranslation = titleTranslation;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetailsTranslation() {
        return detailsTranslation;
    }

    public void setDetailsTranslation(String detailsTranslation) {
        this.detailsTranslation = detailsTranslation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public boolean isIsPrivate() {
        return Boolean.TRUE.equals(isPrivate);
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isIsSystem() {
        return Boolean.TRUE.equals(isSystem);
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public Timestamp getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Timestamp messageDate) {
        this.messageDate = messageDate;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
