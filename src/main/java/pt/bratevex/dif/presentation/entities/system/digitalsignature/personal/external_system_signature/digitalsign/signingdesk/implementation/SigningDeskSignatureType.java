package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation;

/**
 * The kinds of signature the signing desk asks its signers for.
 */
public enum SigningDeskSignatureType {
    QUALIFIED
}
