/*
 * Registers the digital signature bindings, each as a singleton under its ID: the general
 * BusinessDigitalSignature, both institutional signature types, and the SigningDesk external
 * signature. The IDs are the lookup keys: DigitalSignatureManager.getSignature(GENERAL) resolves
 * the fallback signature, and configurations name their type by its ID.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.ioc;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.BusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.certificatefile.CertificateFileDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign.DigitalSignESealDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.IExternalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.ExternalSignatureDigitalSignSigningDeskImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * IoC bindings of the digital signatures: the general institutional signature, the institutional
 * signature types and the external signature systems, each under its ID.
 */
public class DigitalSignatureModule implements IIoCModule {

    @Override
    public void configure(IoCBinder binder) {
        // Being a singleton matters because BusinessDigitalSignature caches its configurations in
        // a field, so saves and reads share one copy. Further IBusinessDigitalSignature bindings
        // under other IDs join the map the expiry job walks.
        binder.bind(IBusinessDigitalSignature.class, BusinessDigitalSignature.class).withId(BusinessDigitalSignature.GENERAL).asSingleton();
        binder.bind(IDigitalSignatureType.class, CertificateFileDigitalSignature.class).withId(CertificateFileDigitalSignature.ID).asSingleton();
        // The expiry job compares the configured type against the literal "DigitalSignESeal", so a
        // change to this ID must be made there too.
        binder.bind(IDigitalSignatureType.class, DigitalSignESealDigitalSignature.class).withId(DigitalSignESealDigitalSignature.ID).asSingleton();
        binder.bind(IExternalSignature.class, ExternalSignatureDigitalSignSigningDeskImpl.class).withId(ExternalSignatureDigitalSignSigningDeskImpl.ID).asSingleton();
    }
}
