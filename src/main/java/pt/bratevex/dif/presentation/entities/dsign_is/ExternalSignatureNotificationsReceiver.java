/*
 * Receives callbacks from an external signing system and, when run with the test parameter, sends
 * a sample PDF to be signed. The AJAX handler reads a JSON request parameter and parses it into a
 * map that also carries the raw text. It passes that map to whichever IExternalSignature
 * implementation the configuration singleton names. The execute path installs temporary
 * configuration singletons, builds a request with three signing steps and sends it through the
 * signing-desk implementation. It then restores the previous singletons, and the callback URL it
 * sets points back at this stage's notification handler.
 */
package pt.bratevex.dif.presentation.entities.dsign_is;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.SignatureActionType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.objects.SignatureStep;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.ExternalSystemSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.IExternalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.ExternalSignatureDigitalSignSigningDeskImpl;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.ExternalSignatureDigitalSigningDeskConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.SigningDeskSignatureType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.exceptions.ExternalSystemSignatureException;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.SignatureData;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.system.JSONUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "External signatures notification receiver", service = "DSIGNISService")
public class ExternalSignatureNotificationsReceiver {

    /**
     * Used both as the request parameter name and as the map key under which the unparsed JSON
     * text is added.
     */
    public static final String JSON = "json";

    /**
     * Execute does nothing unless this parameter is present and true.
     */
    @Parameter
    protected Boolean test;

    /**
     * Injected context, read only for the incoming request in the notification handler.
     */
    @Context
    IDIFContext context;

    /**
     * Entry point for notifications; callers must send the payload as a request parameter named by
     * JSON, otherwise an exception is thrown before any processing.
     */
    @OnAJAX("doReceiveNotification")
    public void doReceiveNotification() throws ExternalSystemSignatureException, ConfigurationException {
        Object jsonParam = context.getRequest().getParameter(JSON);
        if (jsonParam == null) {
            throw new ExternalSystemSignatureException(ExternalSignatureNotificationsReceiver.class.getSimpleName() + ": Was expecting a parameter with name=" + JSON);
        }
        String json = jsonParam.toString();
        // The implementation is looked up by the id held in the configuration singleton, so a
        // notification goes to whichever provider is currently configured.
        IExternalSignature externalSignature = DIFIoCRegistry.getRegistry().getImplementation(IExternalSignature.class, ExternalSystemSignatureConfiguration.getInstance().getImplementation());
        Map<String, Object> paremeters = JSONUtils.jsonToMap(json);
        // Adding the raw text after parsing lets the implementation see both the parsed fields and
        // the original payload; a top-level JSON field named "json" would be overwritten here.
        paremeters.put(JSON, json);
        externalSignature.processNotification(paremeters);

    }

    @Execute
    public void execute() throws IOException, ExternalSystemSignatureException {

        // Null-safe check on the Boolean parameter, since an absent parameter leaves it null.
        if (test != null && test == true) {

            ExternalSystemSignatureConfiguration externalSystemSignatureConfiguration = new ExternalSystemSignatureConfiguration();
            externalSystemSignatureConfiguration.setActive(true);
            externalSystemSignatureConfiguration.setProductionMode(false);
            // Only recorded in the temporary configuration; the signing-desk implementation is
            // still created directly further down rather than looked up by this id.
            externalSystemSignatureConfiguration.setImplementation("DigitalSignSigningDesk");

            ExternalSignatureDigitalSigningDeskConfiguration externalSignatureDigitalSigningDeskConfiguration = new ExternalSignatureDigitalSigningDeskConfiguration();

            externalSignatureDigitalSigningDeskConfiguration.setDigitalSignSigningDeskHomologationModeURL("https://signing-dev.example/api");
            externalSignatureDigitalSigningDeskConfiguration.setApiKey("YOUR_API_KEY");
            externalSignatureDigitalSigningDeskConfiguration.setClientSecret("YOUR_CLIENT_SECRET");

            // Points the external system back at this stage's doReceiveNotification AJAX handler,
            // so its notifications reach the handler above.
            externalSystemSignatureConfiguration.setCallBackURL("https://www.maker.example/netpa/ajax/ExternalSignatureNotificationsReceiver/doReceiveNotification");
            externalSignatureDigitalSigningDeskConfiguration.setCollabotatorIsReceiveSignedDocs(false);
            externalSignatureDigitalSigningDeskConfiguration.setCompanyName("Example Institute - Main");
            // 864000000 ms is 864000 seconds, that is 10 days.
            externalSignatureDigitalSigningDeskConfiguration.setExpiresOnInMilliSeconds(864000000L);
            externalSignatureDigitalSigningDeskConfiguration.setPositionX(120);
            externalSignatureDigitalSigningDeskConfiguration.setPositionY(585);

            // The current singletons are saved before being replaced, because the signing-desk
            // implementation reads its settings from these static instances.
            ExternalSystemSignatureConfiguration previousConfiguration = ExternalSystemSignatureConfiguration.instance;
            ExternalSignatureDigitalSigningDeskConfiguration previousDeskConfiguration = ExternalSignatureDigitalSigningDeskConfiguration.instance;
            ExternalSystemSignatureConfiguration.instance = externalSystemSignatureConfiguration;
            ExternalSignatureDigitalSigningDeskConfiguration.instance = externalSignatureDigitalSigningDeskConfiguration;
            // The finally block puts the saved instances back even if reading the file or sending
            // the document throws, so the test settings never outlive this call.
            try {

            // The source PDF is read from a fixed local directory; FileUtils throws IOException if
            // it is missing, and the finally block still restores the configuration.
            String path = "/home/user/dev/document_sign/";
            String srcPDF = path + "original.pdf";

            SignatureData externalSignatureData = new SignatureData();
            externalSignatureData.setBusinessID(1L);
            externalSignatureData.setBusinessImplementation("REQ_DOCUMENTOS");
            externalSignatureData.setName("Declaração de Presença");
            externalSignatureData.setEmailPersonRequestingSignature("user@maker.example");
            externalSignatureData.setCodePersonRequestingSignature(122L);

            File pdfToSign = new File(srcPDF);

            byte[] bytes = FileUtils.readFileToByteArray(pdfToSign);
            DocumentRepositoryEntry documentRepositoryEntry = new DocumentRepositoryEntry();
            // The bytes are encoded to Base64 and decoded back, so the entry ends up holding the
            // same content as the file.
            String base64 = javax.xml.bind.DatatypeConverter.printBase64Binary(bytes);
            byte[] convertedBack = javax.xml.bind.DatatypeConverter.parseBase64Binary(base64);
            documentRepositoryEntry.setBytes(convertedBack);
            // The entry's file name and id are set independently of the file actually read.
            documentRepositoryEntry.setFileName("Smile.pdf");
            documentRepositoryEntry.setId(1234567891L);
            externalSignatureData.setDocumentRepositoryEntry(documentRepositoryEntry);

            // Three steps are added for the same signer, each on page 1, differing only in
            // vertical position (13, 14, 15); none is mandatory and none triggers a pending-action
            // notification.
            SignatureStep signatureStep = new SignatureStep();
            signatureStep.setEmail("user@maker.example");
            signatureStep.setTypes(SigningDeskSignatureType.QUALIFIED.toString()); // Only qualified signatures
            signatureStep.setAction(SignatureActionType.SIGNER);
            signatureStep.setMustSign(false); // No signature necessary
            signatureStep.setNotify_pending_action(false);
            signatureStep.setPage(1);
            signatureStep.setSignaturePositionVertical(13);
            externalSignatureData.getSignatureSteps().add(signatureStep);

            signatureStep = new SignatureStep();
            signatureStep.setEmail("user@maker.example");
            signatureStep.setTypes(SigningDeskSignatureType.QUALIFIED.toString());
            signatureStep.setAction(SignatureActionType.SIGNER);
            signatureStep.setMustSign(false);
            signatureStep.setNotify_pending_action(false);
            signatureStep.setSignaturePositionVertical(14);
            signatureStep.setPage(1);
            externalSignatureData.getSignatureSteps().add(signatureStep);

            signatureStep = new SignatureStep();
            signatureStep.setEmail("user@maker.example");
            signatureStep.setTypes(SigningDeskSignatureType.QUALIFIED.toString());
            signatureStep.setAction(SignatureActionType.SIGNER);
            signatureStep.setMustSign(false);
            signatureStep.setNotify_pending_action(false);
            signatureStep.setSignaturePositionVertical(15);
            signatureStep.setPage(1);
            externalSignatureData.getSignatureSteps().add(signatureStep);

            // The user name recorded on the request is the class's simple name,
            // ExternalSignatureNotificationsReceiver.
            externalSignatureData.setUserName(this.getClass().getSimpleName());

            ExternalSignatureDigitalSignSigningDeskImpl externalSignatureDigitalSignSigningDesk = new ExternalSignatureDigitalSignSigningDeskImpl();

            externalSignatureDigitalSignSigningDesk.sendDocumentToSign(externalSignatureData);
            } finally {
                // Restores the singletons saved before the swap.
                ExternalSystemSignatureConfiguration.instance = previousConfiguration;
                ExternalSignatureDigitalSigningDeskConfiguration.instance = previousDeskConfiguration;
            }

        }
    }
}
