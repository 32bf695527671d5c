/*
 * Value object for one professional attribute's step while certifying the SCAP signature: the
 * attribute's name, the process ID, and the document and its hash before and after that attribute
 * signed. All fields are final and set once by the constructor.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.objects;

/**
 * One professional attribute's signature made while certifying the SCAP signature: the document and its
 * hash before and after the attribute signed it.
 */
public class AttributeSignatureDuringTest {

    private final String attributeName;

    private final byte[] documentAfterAttributeSignature;

    private final byte[] documentBeforeAttributeSignature;

    private final byte[] hashAfterAttributeSignature;

    private final byte[] hashBeforeAttributeSignature;

    private final String processId;

    /**
     * The argument order is name, process, then the before pair, then the after pair. The arrays
     * are stored as given, not copied, so later changes by the caller show through the getters.
     */
    public AttributeSignatureDuringTest(String attributeName, String processId, byte[] documentBeforeAttributeSignature,
            byte[] hashBeforeAttributeSignature, byte[] documentAfterAttributeSignature, byte[] hashAfterAttributeSignature) {
        this.attributeName = attributeName;
        this.processId = processId;
        this.documentBeforeAttributeSignature = documentBeforeAttributeSignature;
        this.hashBeforeAttributeSignature = hashBeforeAttributeSignature;
        this.documentAfterAttributeSignature = documentAfterAttributeSignature;
        this.hashAfterAttributeSignature = hashAfterAttributeSignature;
    }

    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Returns the stored array itself, so a change by the caller also changes what this object
     * holds.
     */
    public byte[] getDocumentAfterAttributeSignature() {
        return documentAfterAttributeSignature;
    }

    public byte[] getDocumentBeforeAttributeSignature() {
        return documentBeforeAttributeSignature;
    }

    public byte[] getHashAfterAttributeSignature() {
        return hashAfterAttributeSignature;
    }

    public byte[] getHashBeforeAttributeSignature() {
        return hashBeforeAttributeSignature;
    }

    public String getProcessId() {
        return processId;
    }
}
