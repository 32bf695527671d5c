/*
 * Backs the PDF digital signature settings form. Execute copies the stored certificate
 * configuration into the fields bound to signatureform. The submit handler writes those fields
 * back through CertificateManager, then reads the certificate data again to report problems. The
 * pdfTest document signs a generated sample PDF with the saved settings. The fields are the state
 * shared by the view, execute and submit.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.pdf.CertificateManager;
import pt.bratevex.dif.utils.pdf.DigitalCertificateConfiguration;

@StageDefinition(
name = "PDF Digital Signature Configuration"
, service = "DigitalSignatureService")
@View(target = "internal/digitalsignature/pdfdigitalsignatureconf.jsp")
public class PDFDigitalSignatureConf {

	@Parameter(constraints="required", linkToForm="signatureform")
	protected String certificatePath;
	
	@Parameter(constraints="required", linkToForm="signatureform")
	protected String confirmPassword;

	@Parameter(linkToForm="signatureform")
	protected String contact;

	@Parameter(linkToForm="signatureform")
	protected String location;
	
	@Parameter(linkToForm="signatureform")
	protected Double lowerLeftX;
	
	@Parameter(linkToForm="signatureform")
	protected Double lowerLeftY;

	@Parameter(constraints="required", linkToForm="signatureform")
	protected String password;
	
	@Parameter(linkToForm="signatureform")
	protected String reason;
	
	@Parameter(linkToForm="signatureform")
	@Rule(ruleId="dependent", parameters="lowerLeftX,lowerLeftY,upperRightY,upperRightX", value = "true")
	protected Boolean showSignature;

	@Parameter(linkToForm="signatureform")
	protected Double upperRightX;

	@Parameter(linkToForm="signatureform")
	protected Double upperRightY;

	@Context
	IDIFContext context;

	@InjectMessages
	Map<String, String> stageMessages;

	
	@Execute
	public void execute() throws Exception {
		
		DigitalCertificateConfiguration conf = null;
		try {
			conf = DigitalCertificateConfiguration.getInstance(); 
			// The keystore result is discarded, and any exception it throws is reported by the
			// catch below. If it throws after getInstance succeeded, conf is already set, so the
			// error is shown and the fields are still filled.
			conf.getKeystore();
		} catch (Exception e) {
			context.addResultMessage("error", stageMessages.get("certificateErrorTitle"), stageMessages.get("certificateErrorDesc")+"<br />"+e.getMessage());
		}
		
		if(conf != null) {
			certificatePath = conf.getPath();
			password = conf.getPassword();
			// Both password fields get the stored password, so a form saved unchanged passes the
			// match check in onSubmit.
			confirmPassword = conf.getPassword();
			showSignature = conf.getShowSignature();
			lowerLeftX = conf.getLowerLeftX();
			lowerLeftY = conf.getLowerLeftY();
			upperRightX = conf.getUpperRightX();
			upperRightY = conf.getUpperRightY();
			location = conf.getLocation();
			contact = conf.getContact();
			reason = conf.getReason();
		}
		
	}

	/**
	 * Any failure from the certificate manager yields an empty map instead of an exception.
	 */
	public Map<String, String> getCertificateData() throws Exception {
		try {
			return CertificateManager.getInstance().getDefaultCertificateData();
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
		
	}
	
	@OnDocument("pdfTest")
	public IDocumentResponse getPDFTest() throws Exception {
		// Settings come from the stored configuration, not the form fields, so the test reflects
		// the last saved values rather than unsaved edits.
		DigitalCertificateConfiguration conf = DigitalCertificateConfiguration.getInstance();
		// A generated placeholder PDF is signed with those values, and the signed bytes are
		// wrapped in a new input stream for the response.
		ByteArrayOutputStream outStream = CertificateManager.getInstance().signPDF(CertificateManager.createDummyPDF().toByteArray(), conf.getShowSignature(), conf.getReason(), conf.getLocation(), conf.getContact(), conf.getLowerLeftX(), conf.getLowerLeftY(), conf.getUpperRightX(), conf.getUpperRightY());
		ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
		DocumentResponseGenericImpl result = new DocumentResponseGenericImpl("", "application/pdf");
		result.setData(inputStream);
		return result;
	}
	
	
	@OnSubmit(value = "signatureform")
	public void onSubmit() throws Exception {
		
		// The match check runs only when both passwords are non-null; if either is null, the
		// values are saved unchecked. For example, password "a" with confirmation "b" gives a
		// warning, and nothing is saved.
		if((password!=null && confirmPassword!=null) && !password.equals(confirmPassword))
			context.addResultMessage("warn", stageMessages.get("operationFailed") + " " + context.getSession().getUser().getID(), stageMessages.get("newPasswordsDontMatch"));
		else {			
			// confirmPassword is saved, and when both passwords are set it equals password here.
			// Exceptions from saving are not caught and leave onSubmit.
			CertificateManager.getInstance().saveDefaultConfiguration(certificatePath, confirmPassword, showSignature, lowerLeftX, lowerLeftY, upperRightX, upperRightY, contact, reason, location);
		
			try {
				// Reading the certificate data back checks the just-saved path and password; the
				// result is discarded, and only a failure is reported.
				CertificateManager.getInstance().getDefaultCertificateData();
			} catch (Exception e) {
				context.addResultMessage("error", stageMessages.get("certificateErrorTitle"), stageMessages.get("certificateErrorDesc")+"<br />"+e.getMessage());
			}
		
			
		}
	}
	
}
