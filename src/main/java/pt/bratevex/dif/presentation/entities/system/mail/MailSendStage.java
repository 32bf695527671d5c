/*
 * Handles an AJAX submit of emailForm. The to, cc, bcc, subject and body fields are bound as
 * request parameters with constraints, and validation results are injected into errors.
 * submitEmailForm either answers false or builds an HTML MailAction and adds it to the mail
 * persistent pool. The JSON flag it returns tells only whether the mail reached the pool.
 */
package pt.bratevex.dif.presentation.entities.system.mail;

import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.JSONResponse;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
	    name = "Mail Send Stage",
	    service = "MailSendService",
	    id = "MailSendStage"
	)
@View(
	    target = "internal/mail/MailSendStage.jsp"
	)
@Callback(
	    CallbackType.OFF
	)
public class MailSendStage {
	@Context
    protected DIFContext context;
	
	/**
	 * Required and checked against the emails constraint; it is the only field marked trusted.
	 */
	@Parameter(
	        constraints = "required,emails",
	        linkToForm = "emailForm",
	        trusted = true
	    )
	protected String to;
	
	/**
	 * Optional, but when given it must pass the emails constraint, like bcc below.
	 */
	@Parameter(
	        constraints = "emails",
	        linkToForm = "emailForm"
	    )
	protected String cc;
	
	@Parameter(
	        constraints = "emails",
	        linkToForm = "emailForm"
	    )
	protected String bcc;
	
	@Parameter(
	        constraints = "required",
	        linkToForm = "emailForm"
	    )
	protected String subject;
	
	@Parameter(
	        constraints = "required",
	        linkToForm = "emailForm"
	)
	protected String body;
	
	/**
	 * Holds the validation results for the form parameters; the submit handler reads it first.
	 */
	@InjectParameterErrors
    protected ParameterErrors errors;
	
	@OnAJAXSubmit("emailForm")
	protected JSONResponse submitEmailForm() throws ConfigurationException {
		// Any constraint failure ends here with a false response, so no mail is built or queued.
		if (this.errors.hasErrors())
			return new JSONResponse(false);
		
		MailAction mail = new MailAction();
		mail.setType(MailType.HTML);
		
		mail.setAddressTo(to);
		mail.setAddressCC(cc);
		mail.setAddressBCC(bcc);
		// Subject and body both pass through nvl with an empty-string fallback before being set.
		mail.setSubject(StringUtils.nvl(subject, ""));
		mail.setBody(StringUtils.nvl(body, ""));
		
		// Hands the mail to the persistent mail pool; the handler itself sends nothing.
		MailPersistentPool.getPool().addAction(mail);
		
		// True means only that the mail was added to the pool, not that it was delivered.
		return new JSONResponse(true);
	}
}
