/*
 * Handles Hibernate and SQL exceptions through databaseError.jsp without authentication or
 * authorization. The three getters fill messageType, messageTitle and messageContent lazily: the
 * first getter that finds its field null runs setMessage. That method sets generic bundle texts,
 * then replaces the title and content with a description that HibernateUtil derives from the
 * exception, when one exists.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.sql.SQLException;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.utils.ErrorDescription;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(name = "Database Error Stage",
                 service = "errorhandlingservice")
@ExceptionHandler(
		exceptions = "org.hibernate.HibernateException,java.sql.SQLException")
@View(target = "internal/databaseError.jsp")
@DispatcherMode(authenticate = false, authorize = false)
public class HibernateErrorStage extends AbstractErrorHandler {
  
  @InjectMessages
  protected Map<String, String> messages;
  
  private String                messageContent =  null;
	private String                messageTitle =  null;
	private String                messageType =  null;
	
	public HibernateErrorStage() {
		super();
	}

	/**
	 * A getter whose field is still null after a run, for example when the bundle lacks its key,
	 * runs setMessage again and resets all three fields.
	 */
	public String getMessageContent() {
		if (messageContent == null)
			setMessage();
		return messageContent;
	}

	public String getMessageTitle() {
		if (messageTitle == null)
			setMessage();
		return messageTitle;
	}

	public String getMessageType() {
		if (messageType == null)
			setMessage();
		return messageType;
	}

	private void setMessage() {
		
		Exception originalException = getException();
		Exception exception = null;
		
    // Defaults are set first, so the view has a title and text even when no database exception or
    // description is found. The type is always "warn".
    messageType = "warn";
    messageContent = messages.get("page.desc");
    messageTitle = messages.get("messageTitle");
		
		// HibernateException is searched first, and SQLException only when none is found. When
		// both are in the stack, the Hibernate one is described.
		exception = getExceptionWithinStack(HibernateException.class, originalException);
		
			if (exception == null){
				
				exception = getExceptionWithinStack(SQLException.class, originalException);
				
			}
			
			if (exception != null){
				
				// The context and getException come from AbstractErrorHandler. A null description
				// keeps the defaults.
				ErrorDescription desc = HibernateUtil.getMessage(exception, context.getLanguage());
				
				if (desc != null){					
					messageTitle = desc.getTitle();
					messageContent = desc.getMessage();
				}
			}

	}
		
}
