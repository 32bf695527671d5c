/*
 * A plain mutable holder for one step of a signature request, filled through setters with no
 * validation. Until they are set, the int fields are 0, the booleans false and the references
 * null.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.objects;

/**
 * One step of a signature request: who acts, how and where the signature goes.
 */
public class SignatureStep {

    /**
     * SIGNER or VALIDATOR, or null until set.
     */
    private SignatureActionType action;

    private String email;

    /**
     * False unless set.
     */
    private boolean mustSign;

    private boolean notify_pending_action;

    private int page;

    private int signaturePositionVertical;

    private String types;

    public SignatureActionType getAction() {
        return action;
    }

    public void setAction(SignatureActionType action) {
        this.action = action;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isMustSign() {
        return mustSign;
    }

    public void setMustSign(boolean mustSign) {
        this.mustSign = mustSign;
    }

    /**
     * Following the JavaBeans rules, this accessor and its setter expose a property named
     * "notify_pending_action", underscores included.
     */
    public boolean isNotify_pending_action() {
        return notify_pending_action;
    }

    public void setNotify_pending_action(boolean notify_pending_action) {
        this.notify_pending_action = notify_pending_action;
    }

    /**
     * Zero unless set.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Zero unless set.
     */
    public int getSignaturePositionVertical() {
        return signaturePositionVertical;
    }

    public void setSignaturePositionVertical(int signaturePositionVertical) {
        this.signaturePositionVertical = signaturePositionVertical;
    }

    /**
     * Stored as a single string, with no parsing here.
     */
    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }
}
