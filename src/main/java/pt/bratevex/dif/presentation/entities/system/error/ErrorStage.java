/*
 * Fallback error stage, shown through dynamicErrorStage.jsp without authentication or
 * authorization. Its one action is answered over AJAX as reportissue. It builds an HTML mail from
 * the request's title, body and content parameters and queues it in the mail persistent pool,
 * addressed to the configured error address.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * This stage is used whenever we don't have one assigned to handle the error or show the information
 */
@StageDefinition(
    name = "Error Stage",
    service = "errorhandlingservice"
)

@View(target="internal/dynamicErrorStage.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class ErrorStage {
	
	@Parameter
	protected String body;
	@Parameter
	protected String content;
	@Parameter(id = "email")
	protected String destinationEmail;
	
	@Parameter
	protected String title;
	
	@Context
	IDIFContext context;
	
	// Returns true unconditionally once addAction returns, so the result says nothing about
	// whether the mail is delivered.
	@OnAJAX("reportissue")
	public Boolean sendErrorReport() throws ConfigurationException
	{
		StringBuffer mailBody = new StringBuffer();
		// The title heading and the body are added only when body is non-empty, while content is
		// appended in every case. Example: title "Oops", body "b" and content "c" give
		// "<h1>Oops</h1>\nb\n<br /><br />\nc".
		if (this.body != null && !"".equals(this.body)) {
			mailBody.append("<h1>" + this.title + "</h1>\n");
			mailBody.append(this.body);
			mailBody.append("\n<br /><br />\n");
		}
		mailBody.append(this.content);
		
		MailAction mail = new MailAction();
		// A null title gives the bare subject "[DIF:IssueReport] ". Any other title is trimmed
		// before it is appended.
		mail.setSubject("[DIF:IssueReport] "+(this.title == null ? "" : this.title.trim()));
		// The report goes to the address set for the error notices, never to one that the request names.
		mail.setAddressTo(LoggingConfiguration.getInstance().getErrorLogEmailAddress());
		
		mail.setBody(mailBody.toString());
		mail.setType(MailType.HTML);
		
		MailPersistentPool.getPool().addAction(mail);
		
		return true;
	}
  
	public ErrorStage() {
		super();
	}

}
