/*
 * Holds a mutable request for an external system to sign a repository document: the business
 * record and implementation it belongs to, who asks for it (code, email and user name), a name,
 * and the ordered signature steps. Every field except the steps has its own getter and setter. The
 * steps list is created once with the object and is reached only through its getter, so callers
 * fill it in place rather than replace it.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.SignatureStep;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * A request to have a document signed by an external system: the business record it is for, who asks
 * and the steps of the signature.
 */
public class SignatureData {

    private Long businessID;

    private String businessImplementation;

    private Long codePersonRequestingSignature;

    private DocumentRepositoryEntry documentRepositoryEntry;

    private String emailPersonRequestingSignature;

    private String name;

    /**
     * This list is final and never replaced, so it starts empty and is never null; steps are added
     * to it through getSignatureSteps rather than set.
     */
    private final List<SignatureStep> signatureSteps = new ArrayList<SignatureStep>();

    private String userName;

    public Long getBusinessID() {
        return businessID;
    }

    public void setBusinessID(Long businessID) {
        this.businessID = businessID;
    }

    public String getBusinessImplementation() {
        return businessImplementation;
    }

    public void setBusinessImplementation(String businessImplementation) {
        this.businessImplementation = businessImplementation;
    }

    public Long getCodePersonRequestingSignature() {
        return codePersonRequestingSignature;
    }

    public void setCodePersonRequestingSignature(Long codePersonRequestingSignature) {
        this.codePersonRequestingSignature = codePersonRequestingSignature;
    }

    public DocumentRepositoryEntry getDocumentRepositoryEntry() {
        return documentRepositoryEntry;
    }

    public void setDocumentRepositoryEntry(DocumentRepositoryEntry documentRepositoryEntry) {
        this.documentRepositoryEntry = documentRepositoryEntry;
    }

    public String getEmailPersonRequestingSignature() {
        return emailPersonRequestingSignature;
    }

    public void setEmailPersonRequestingSignature(String emailPersonRequestingSignature) {
        this.emailPersonRequestingSignature = emailPersonRequestingSignature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the field itself, not a copy, so adding or removing steps through the returned list
     * changes this request.
     */
    public List<SignatureStep> getSignatureSteps() {
        return signatureSteps;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
