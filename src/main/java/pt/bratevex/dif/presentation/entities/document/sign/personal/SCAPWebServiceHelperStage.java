/*
 * AJAX endpoints for signing a repository PDF through the SCAP service. Request parameters arrive
 * Base64-encoded; SCAPSignedDocument decodes them, loads the document bytes by documentId, hands
 * everything to SCAPSignaturePDFBuilder and returns the signed PDF as URL-safe Base64. Both
 * handlers return null without building anything when SCAPSignatureConfiguration is inactive.
 */
package pt.bratevex.dif.presentation.entities.document.sign.personal;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

import pt.cartaodecidadao.ccc.sccc.messages.attributeclientservice.AttributeResponseType;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.SCAPSignatureConfiguration;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.SCAPSignaturePDFBuilder;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;

@StageDefinition(
		name="SCAP Services Call Helper Stage",
		service="SignPDFService"
)
public class SCAPWebServiceHelperStage {
	@Parameter
	protected String cmdSignature;
	@Parameter
	protected String cmdSignatureText;
	@Parameter
	protected Long documentId;
	@Parameter
	protected String documentName;
	@Parameter
	protected String oauth2Token;
	@Parameter
	protected String originalDocumentHashBase64;
	@Parameter
	protected String publicCitizenCertificate;
	@Parameter
	protected String scapSignatureTemplate;
	@Parameter
	protected Long signaturePage;
	@Parameter
	protected Long signaturePosition;
	@Parameter
	protected Boolean visible;
	
	@Context
	IDIFContext context;

	@OnAJAX("SCAPSignedDocument")
	public String SCAPSignedDocument() throws Exception 
	{
		// Every step below depends on the global SCAP switch; with it off the caller gets null
		// rather than an error.
		if (SCAPSignatureConfiguration.getInstance().getActive()) {
			// Logs only whether a token arrived, not the token value.
			DIFLogger.getLogger().debug("token present:"+(oauth2Token != null));
			byte[] cmdSignatureBytes=Base64.decodeBase64(cmdSignature);

			IDocumentRepositoryManager repositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			DocumentRepositoryEntry documentRepositoryEntry = repositoryManager.getDocument(documentId);

			byte[] citizenCertificate=Base64.decodeBase64(publicCitizenCertificate);
			String citizenCertificateStr=new String(citizenCertificate);

			// This local shadows the field of the same name: the local holds the decoded hash
			// bytes, while this.originalDocumentHashBase64 still refers to the Base64 text from
			// the request.
			byte[] originalDocumentHashBase64 =Base64.decodeBase64(this.originalDocumentHashBase64);

			byte[] scapSignatureTemplateBytes = Base64.decodeBase64(scapSignatureTemplate);
			// Template and signature text are decoded as UTF-8 so non-ASCII characters in them
			// come through intact.
			String scapSignatureTemplateStr=new String(scapSignatureTemplateBytes, StandardCharsets.UTF_8);

			byte[] cmdSignatureTextBytes = Base64.decodeBase64(cmdSignatureText);
			String cmdSignatureTextStr=new String(cmdSignatureTextBytes, StandardCharsets.UTF_8);

			SCAPSignaturePDFBuilder scapSignaturePDFBuilder = new SCAPSignaturePDFBuilder(oauth2Token, scapSignatureTemplateStr);
			scapSignaturePDFBuilder.setSignatureText(new StringBuffer(cmdSignatureTextStr));
			scapSignaturePDFBuilder.setDocumentName(documentName);
			// The Long position is narrowed to an Integer for the builder, with null kept as null;
			// the last argument is passed as null.
			byte[] signedDocument = scapSignaturePDFBuilder.getSCAPSignedDocument(visible, signaturePage, signaturePosition!=null?Integer.valueOf(signaturePosition.intValue()):null, cmdSignatureBytes, originalDocumentHashBase64, documentRepositoryEntry.getBytes(), citizenCertificateStr,  null);

			// URL-safe Base64 uses '-' and '_' in place of '+' and '/' and omits padding, so the
			// result fits in a URL or form field without further encoding.
			return Base64.encodeBase64URLSafeString(signedDocument);
		}
		return null;
	}
	
	/**
	 * Retrieves attributes through the builder using the request's OAuth2 token and returns the
	 * raw AttributeResponseType; the template and text given here are fixed literals because only
	 * attribute retrieval runs. Any failure is printed and rethrown, so the AJAX caller still
	 * receives the exception.
	 */
	@OnAJAX("test")
	public AttributeResponseType SCAPTest() throws Exception 
	{
		if (SCAPSignatureConfiguration.getInstance().getActive()) {
			try {
				SCAPSignaturePDFBuilder scapSignaturePDFBuilder = new SCAPSignaturePDFBuilder(oauth2Token, "scapSignatureTemplateStr");
				scapSignaturePDFBuilder.setSignatureText(new StringBuffer("cmdSignatureTextStr"));
				scapSignaturePDFBuilder.doRetrieveAttributes();
				
				return scapSignaturePDFBuilder.getAttributeResponseType();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return null;
	}
}
