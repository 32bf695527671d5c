/*
 * Runs a personal PDF signing stage offering two routes: a CMD signature built on the server and
 * an uploaded copy signed elsewhere. execute checks that the session may access docId, publishes
 * availability flags to the view, and, when CMD is available, stores a CMDSignPDFBuilder in the
 * session under a key derived from docId. The CMD AJAX handlers then fetch that builder in turn:
 * details, authentication with the encoded id and PIN, and OTP confirmation, which yields the
 * signed bytes. Both routes store the result under SIGNED_PDF_IN_SESSION plus docId, and
 * getSignedPDFDocument reads it back using the originalDocID request parameter.
 */
package pt.bratevex.dif.presentation.entities.document.sign.personal;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.CMDSignPDFBuilder;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.CMDSignatureConfiguration;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

@StageDefinition(name = "Sign PDF", service = "SignPDFService")
@View(target = "internal/digitalsignature/personal/SignPDF.jsp")
public class SignPDF {

	/**
	 * Prefix of the session attribute holding a signed result; the full key appends the document
	 * id, so writer and reader must use the same id text.
	 */
	public static final String SIGNED_PDF_IN_SESSION = "SIGNED_PDF_IN_SESSION";
	/**
	 * Prefix of the per-document session attribute holding the CMDSignPDFBuilder; getPDFSessionKey
	 * appends docId.
	 */
	private static final String PDF_SESSION_KEY = "pdfSessionKey";

	@Parameter(linkToForm = "cmdSignatureDetailsForm")
	protected String signatureLocation;

	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected String digitalSignatureBusinessId;

	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected String listOfConfiguredPersonalTypes;

	@Parameter(linkToForm = "cmdSignatureDetailsForm")
	protected String signatureReason;

	@Parameter(constraints = "required", linkToForm = "cmdSignatureDetailsForm")
	protected Long signaturePage;

	@Parameter(constraints = "required", linkToForm = "cmdSignatureDetailsForm")
	protected Long signaturePosition;

	@Parameter(linkToForm = "cmdSignatureDetailsForm")
	@Rule(ruleId = "dependent", parameters = "signatureContact,signaturePosition,signaturePage,signatureReason,signatureLocation", value = "true")
	protected Boolean signatureVisible;

	@Parameter(linkToForm = "cmdSignatureDetailsForm")
	protected String signatureContact;

	@Parameter(constraints = "required", linkToForm = "cmdSignatureAuthenticationForm")
	protected String cmdId;

	@Parameter(constraints = "required", linkToForm = "cmdSignatureAuthenticationForm")
	protected String cmdPin;

	@Parameter(constraints = "required", linkToForm = "cmdSignatureConfirmationForm")
	protected String otp;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	protected String succesCallBackFunc;

	@Parameter
	protected String failureCallBackFunc;

	/**
	 * Session scope keeps the chosen signature type across requests; it is set only by
	 * onSubmitChooseSignatureForm.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String chooseSignature;

	/**
	 * A null docId makes execute report a missing document, and docId is also the suffix of both
	 * session keys.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	Long docId;

	@Context
	IDIFContext context;

	/**
	 * Uploaded signed copy, which must pass validateDocument against the repository original
	 * before it is stored.
	 */
	@Parameter(constraints = "required", linkToForm = "externalSignatureForm")
	DocumentRepositoryEntry externalSignatureDoc;

	/**
	 * Resolved lazily from the IoC registry on first use by getDocumentRepositoryManager and then
	 * reused.
	 */
	private IDocumentRepositoryManager documentRepositoryManager = null;

	@Execute
	public void execute() throws Exception {

		// Both flags are computed before the docId checks, so the view receives them even when the
		// document is missing or access is denied.
		boolean cmdRegistered = getCMDSignatureActive();
		boolean externalSignActive = getExternalSignatureActive();

		context.addStageResult("succesCallBackFunc", succesCallBackFunc);
		// hasAccess defaults to false and becomes true only after the session authorization check
		// passes.
		context.addStageResult("hasAccess", false);
		context.addStageResult("cmdRegistered", cmdRegistered);
		context.addStageResult("externalSignActive", externalSignActive);
		context.addStageResult("digitalSignatureBusinessId", (digitalSignatureBusinessId != null) ? digitalSignatureBusinessId : "");
		context.addStageResult("listOfConfiguredPersonalTypes", (listOfConfiguredPersonalTypes != null) ? listOfConfiguredPersonalTypes : "");

		if (docId != null) {

			if (getDocumentRepositoryManager().isDocumentAuthorizedInCurrentSession(context.getSession(), docId)) {
				context.addStageResult("hasAccess", true);
				if (cmdRegistered) {
					CMDSignPDFBuilder signPDFBuilder = new CMDSignPDFBuilder();
					DocumentRepositoryEntry doc = getDocumentRepositoryManager().getDocument(docId, false);
					signPDFBuilder.setDocumentoToSign(doc);
					context.addStageResult("cmdPublicKey", signPDFBuilder.getPublicKey());

					// The builder is stored only when CMD is available and access passed, so the
					// CMD handlers depend on execute having run first for the same docId in this
					// session; otherwise they find no builder, fail, and return failure JSON.
					context.getSession().addAttribute(getPDFSessionKey(), signPDFBuilder);
				}
				context.addStageResult("docId", docId);
			} else {
				context.addResultMessage("error", "Sem acesso", "Não tem acesso ao documento!");
			}
		} else {
			context.addResultMessage("error", "Documento inexistente", "O documento não existe!");
		}

	}

	/**
	 * Starts from the global CMD configuration being active and the AutoGovISApplication being
	 * registered, then narrows by the business configuration or the configured type list. With a
	 * business id, narrowing applies only when getReadyToUse is true; otherwise the global result
	 * stands. The business personal type must contain the mobile-key id in double quotes.
	 */
	public Boolean getCMDSignatureActive() throws Exception {

		Boolean cmdSignatureActive = CMDSignatureConfiguration.getInstance().getActive() && DEMRegistryImpl.getRegistry().getApplication("AutoGovISApplication").isRegistered();

		if (StringUtils.isNotEmpty(digitalSignatureBusinessId)) {
			IBusinessDigitalSignature digitalSignature = (IBusinessDigitalSignature) DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, digitalSignatureBusinessId);
			String digitalSignaturePersonalTypeForValidation = digitalSignature.getConfigurations().getDigitalSignaturePersonalType();

			if (digitalSignature.getReadyToUse()) {
				cmdSignatureActive = (cmdSignatureActive && digitalSignaturePersonalTypeForValidation
						.contains("\"" + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.DIGITAL_MOBILE_KEY.getId() + "\""));
			}
		} else if (StringUtils.isNotEmpty(listOfConfiguredPersonalTypes)) {
			// Wrapping in commas lets the first and last entries match as ",id,", for example
			// "A,B" becomes ",A,B," and matches ",B,"; ids in double quotes are also accepted.
			String list = "," + listOfConfiguredPersonalTypes + ",";
			cmdSignatureActive = (cmdSignatureActive
					&& ((list.contains("," + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.DIGITAL_MOBILE_KEY.getId() + ","))
							|| (list.contains("\"" + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.DIGITAL_MOBILE_KEY.getId() + "\""))));
		}

		return cmdSignatureActive;
	}

	protected IDocumentRepositoryManager getDocumentRepositoryManager() {
		if (documentRepositoryManager == null) {
			documentRepositoryManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		}
		return documentRepositoryManager;
	}

	/**
	 * Same narrowing as getCMDSignatureActive but for the EXTERNAL type, starting from true, so
	 * with neither a business id nor a list, external signing is offered.
	 */
	public Boolean getExternalSignatureActive() throws Exception {
		Boolean externalSignatureActive = true;

		if (StringUtils.isNotEmpty(digitalSignatureBusinessId)) {
			IBusinessDigitalSignature digitalSignature = (IBusinessDigitalSignature) DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, digitalSignatureBusinessId);
			String digitalSignaturePersonalTypeForValidation = digitalSignature.getConfigurations().getDigitalSignaturePersonalType();
			if (digitalSignature.getReadyToUse()) {
				externalSignatureActive = (externalSignatureActive
						&& digitalSignaturePersonalTypeForValidation.contains("\"" + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.EXTERNAL.getId() + "\""));
			}
		} else if (StringUtils.isNotEmpty(listOfConfiguredPersonalTypes)) {
			String list = "," + listOfConfiguredPersonalTypes + ",";
			externalSignatureActive = (externalSignatureActive && ((list.contains("," + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.EXTERNAL.getId() + ","))
					|| (list.contains("\"" + DigitalSignatureConfigurations.DIGITAL_SIGNATURE_PERSONAL_TYPE.EXTERNAL.getId() + "\""))));
		}

		return externalSignatureActive;
	}

	/**
	 * One key per docId lets several documents be in progress in one session; a null docId yields
	 * "pdfSessionKey-null".
	 */
	private String getPDFSessionKey() {
		return PDF_SESSION_KEY + "-" + docId;
	}

	public List<Option<String>> getSignaturePositions() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		// Produces positions 1 to 15 inclusive, each with the number text as both value and label.
		for (Integer i = 1; i < 16; i++) {
			result.add(new Option<String>(i.toString(), i.toString()));
		}
		return result;
	}

	/**
	 * External comes before CMD, labels come from the stage messages, and the list is empty when
	 * neither route is active.
	 */
	public List<Option<String>> getSignatureTypes() throws Exception {
		List<Option<String>> result = new ArrayList<Option<String>>();
		if (getExternalSignatureActive()) {
			result.add(new Option<String>("externalSignature", "externalSignature", stageMessages.get("externalSignature")));
		}
		if (getCMDSignatureActive()) {
			result.add(new Option<String>("cmdSignature", "cmdSignature", stageMessages.get("cmdSignature")));
		}
		return result;
	}

	@OnDocument("signedPDFDocument")
	public IDocumentResponse getSignedPDFDocument() throws IOException {
		// The id comes from the request, not the docId field; it must match the text used by
		// writeSignDocument, e.g. docId 42 gives key "SIGNED_PDF_IN_SESSION42".
		String originalDocID = (String) context.getRequest().getParameter("originalDocID");
		DocumentRepositoryEntry signPDFBytes = (DocumentRepositoryEntry) context.getSession().getAttribute(SIGNED_PDF_IN_SESSION + originalDocID);

		FileOutputStream myfile = null;
		DocumentResponseGenericImpl result = new DocumentResponseGenericImpl("", "application/pdf");

		// With no signed entry in the session, the response has the PDF content type and an empty
		// name but no data.
		if (signPDFBytes != null) {
			InputStream inputStream = new ByteArrayInputStream(signPDFBytes.getBytes());
			result.setData(inputStream);
		}
		return result;
	}

	@OnAJAXSubmit("cmdSignatureAuthenticationForm")
	public JSONResponse onSubmitCMDSignatureAuthenticationForm() {
		String errorMessage = null;

		try {
			// Only this handler discards parameter errors; the other handlers leave
			// parameterErrors as injected.
			parameterErrors.discardAllErrors();

			CMDSignPDFBuilder signPDFBuilder = (CMDSignPDFBuilder) context.getSession().getAttribute(getPDFSessionKey());
			// The cmdId and cmdPin fields are not passed on; the builder receives these encoded
			// request parameters instead.
			String cmdIdEncoded = (String) context.getRequest().getParameter("cmdIdEncoded");
			String cmdPINEncoded = (String) context.getRequest().getParameter("cmdPINEncoded");

			signPDFBuilder.processDocumentAuthentication(cmdIdEncoded, cmdPINEncoded);

			// Writes the builder back after its state changes, so the confirmation step finds it
			// under the same key.
			context.getSession().addAttribute(getPDFSessionKey(), signPDFBuilder);

		} catch (Exception e) {
			// Any failure, including a missing builder, becomes a failure JSON with the message,
			// or the exception text when there is none.
			e.printStackTrace();
			errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}

		JSONResponse result = new JSONResponse(true);
		if (errorMessage != null) {
			result = new JSONResponse(false, errorMessage);
		}
		return result;
	}

	@OnAJAXSubmit("cmdSignatureDetailsForm")
	public JSONResponse onSubmitCMDSignatureDetailsForm() {
		String errorMessage = null;

		try {

			CMDSignPDFBuilder signPDFBuilder = (CMDSignPDFBuilder) context.getSession().getAttribute(getPDFSessionKey());

			// Copies the details onto the session builder; nothing beyond the form constraints is
			// checked here.
			signPDFBuilder.setContact(signatureContact);
			signPDFBuilder.setLocation(signatureLocation);
			signPDFBuilder.setReason(signatureReason);
			signPDFBuilder.setSignaturePosition(signaturePosition);
			signPDFBuilder.setSignaturePage(signaturePage);
			signPDFBuilder.setSignatureVisible(signatureVisible);
			context.getSession().addAttribute(getPDFSessionKey(), signPDFBuilder);
		} catch (Exception e) {
			errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}

		JSONResponse result = new JSONResponse(true);
		if (errorMessage != null) {
			result = new JSONResponse(false, errorMessage);
		}
		return result;
	}

	@OnAJAXSubmit("chooseSignatureForm")
	public void onSubmitChooseSignatureForm() {
		// Returns nothing and only records the choice in the session-scoped field.
		chooseSignature = (String) context.getRequest().getParameter("signatureType");
	}

	@OnAJAXSubmit("externalSignatureForm")
	public JSONResponse onSubmitExternalSignatureForm() {
		String errorMessage = null;

		try {

			// Access is rechecked here, not taken from execute, because this submit carries its
			// own docId.
			if (getDocumentRepositoryManager().isDocumentAuthorizedInCurrentSession(context.getSession(), docId)) {
				if (externalSignatureDoc != null) {
					DocumentRepositoryEntry orignalDoc = getDocumentRepositoryManager().getDocument(docId, false);

					// validateDocument either returns true or throws, so a rejected upload reaches
					// the catch and its stage message is returned.
					if (validateDocument(orignalDoc.getBytes(), externalSignatureDoc.getBytes())) {
						writeSignDocument(externalSignatureDoc);
					}
				} else {
					errorMessage = stageMessages.get("emptyDocument");
				}
			} else {
				errorMessage = stageMessages.get("noAccessToDocument");
			}

		} catch (Exception e) {
			errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();

		}

		JSONResponse result = new JSONResponse(true);
		if (errorMessage != null) {
			result = new JSONResponse(false, errorMessage);
		}
		return result;
	}

	@OnAJAXSubmit("cmdSignatureConfirmationForm")
	public JSONResponse onSubmitcmdSignatureConfirmationForm() {
		String errorMessage = null;

		try {

			CMDSignPDFBuilder signPDFBuilder = (CMDSignPDFBuilder) context.getSession().getAttribute(getPDFSessionKey());
			String otpEncoded = (String) context.getRequest().getParameter("otpEncoded");

			// The OTP arrives encoded in a request parameter, and the builder returns the signed
			// PDF as a byte stream.
			ByteArrayOutputStream outputStream = signPDFBuilder.processDocumentValidation(otpEncoded);

			DocumentRepositoryEntry signPDF = new DocumentRepositoryEntry();
			signPDF.setBytes(outputStream.toByteArray());

			if (docId != null) {

				// Copying the original's metadata keeps file name, creator, dates and description
				// on the signed copy; with no docId or no entry, only the bytes are set.
				DocumentRepositoryEntry orignalDoc = getDocumentRepositoryManager().getDocument(docId, true);

				if (orignalDoc != null) {
					signPDF.setCreationDate(orignalDoc.getCreationDate());
					signPDF.setCreatorID(orignalDoc.getCreatorID());
					signPDF.setDescription(orignalDoc.getDescription());
					signPDF.setFileName(orignalDoc.getFileName());
					signPDF.setExpireOn(orignalDoc.getExpireOn());
				}
			}
			// Stored under the docId field, where getSignedPDFDocument finds it through
			// originalDocID.
			writeSignDocument(signPDF);

			// Writes the builder back after confirmation, as the authentication step does.
			context.getSession().addAttribute(getPDFSessionKey(), signPDFBuilder);

		} catch (Exception e) {
			errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}

		JSONResponse result = new JSONResponse(true);
		if (errorMessage != null) {
			result = new JSONResponse(false, errorMessage);
		}
		return result;
	}

	/**
	 * Accepts the upload only if three tests pass. The SHA-256 of all page content streams, taken
	 * in page order, must match the original's. The upload must have more signature fields than
	 * the original, and every signature in it must verify. Signatures live in form fields and
	 * annotations, not page content, so signing leaves the digest unchanged while any edit to page
	 * content changes it. A failure throws with a stage message instead of returning false.
	 */
	public boolean validateDocument(byte[] docOriginal, byte[] docSign) throws Exception {

		boolean result = false;
		try {

			PdfReader readerOriginal = new PdfReader(docOriginal);
			AcroFields fieldsOriginal = readerOriginal.getAcroFields();
			int totalSignaturesOriginal = fieldsOriginal.getSignatureNames().size();

			MessageDigest messageDigestOriginal = MessageDigest.getInstance("SHA-256");

			int pageCount = readerOriginal.getNumberOfPages();
			// PdfReader numbers pages from 1, hence the inclusive upper bound.
			for (int i = 1; i <= pageCount; i++) {
				byte[] buf = readerOriginal.getPageContent(i);
				messageDigestOriginal.update(buf, 0, buf.length);
			}
			byte[] docDigestOriginal = messageDigestOriginal.digest();

			PdfReader readerSign = new PdfReader(docSign);
			AcroFields fieldsSign = readerSign.getAcroFields();
			int totalSignaturesSign = fieldsSign.getSignatureNames().size();

			MessageDigest messageDigestSign = MessageDigest.getInstance("SHA-256");

			pageCount = readerSign.getNumberOfPages();
			for (int i = 1; i <= pageCount; i++) {
				byte[] buf = readerSign.getPageContent(i);
				messageDigestSign.update(buf, 0, buf.length);
			}
			byte[] docDigestSign = messageDigestSign.digest();

			// teste ao conteudo
			if (!Arrays.equals(docDigestOriginal, docDigestSign)) {
				throw new Exception(stageMessages.get("differentContent"));
			}

			// teste às assinaturas existentes
			if (totalSignaturesOriginal >= totalSignaturesSign) {
				throw new Exception(stageMessages.get("invalidSignature"));
			}

			// Every signature is checked, including those already on the original, and a null
			// result counts as invalid.
			for (Object signatureName : fieldsSign.getSignatureNames()) {
				PdfPKCS7 pkcs7 = fieldsSign.verifySignature((String) signatureName);
				if (pkcs7 == null || !pkcs7.verify()) {
					throw new Exception(stageMessages.get("invalidSignature"));
				}
			}

		} catch (Exception e) {
			throw e;
		}

		result = true;

		return result;
	}

	private void writeSignDocument(DocumentRepositoryEntry signPDF) {
		// Overwrites any earlier signed result for the same docId in this session.
		context.getSession().addAttribute(SIGNED_PDF_IN_SESSION + docId, signPDF);
	}
}
