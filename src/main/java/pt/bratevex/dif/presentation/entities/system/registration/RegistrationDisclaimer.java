/*
 * Serves the registration disclaimer stage. init stores the registration stage, the follow-up
 * stage and its parameters in the stage results. execute then either returns the text-only view or
 * records in those results whether the disclaimer was declined. getDisclaimer loads the disclaimer
 * template for the context language and puts the follow-up stage's application name in place of
 * each ${SERVICO}. That application is looked up from the follow-up stage that init stored, and
 * the stage's own application is used whenever that lookup fails.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import com.google.inject.Inject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.Application;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.templates.TemplateUtils;

/**
 * Stage responsible for the disclaimer of terms and agreements of the
 * registration process
 */
@StageDefinition(name = "Disclaimer", service = "registrationservice")
@View(target = "internal/registration/registrationDisclaimer.jsp")
@DispatcherMode(authorize = false)
public class RegistrationDisclaimer {

	// Template Strings
	private static final String STRING_SERVICO = "${SERVICO}";

	@Application
	protected IApplication application;

	@Context
	protected IDIFContext context;

	@Inject
	protected IDEMManager demManager;

	@Parameter
	protected Boolean disclaimerNotAccepted;

	@Parameter
	protected String followupStage;

	@Parameter
	protected String followupStageParameters;

	protected Boolean notAccepted;

	@Parameter
	protected String registrationStage = "RegistrationInputStage";

	@View(target = "internal/registration/registrationDisclaimerText.jsp")
	protected ViewObject simpleTextReturnView;

	@Parameter(defaultValue = "false")
	protected Boolean textOnly;

	public static String getDisclaimerTemplate(IDIFContext context) {
		try {
			// Any failure while reading the configured disclaimer or its template content yields
			// an empty string, so callers never see an exception from here.
			String resultTemplate = TemplateUtils.getTemplateContent(RegistrationConfiguration.getInstance().getDisclaimer(), context.getLanguage(), null).toString();
			return resultTemplate;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the text-only view when requested, otherwise records whether the disclaimer was not accepted.
	 * 
	 * @return the text-only view, or null for the default view
	 */
	@Execute
	public ViewObject execute() throws ParameterException {

		// The text-only view returns before notAccepted is written, so the stage results get no
		// notAccepted entry on that path.
		if (textOnly)
			return this.simpleTextReturnView;

		// Boolean.TRUE.equals treats a missing (null) parameter as accepted, so only an explicit
		// true stores notAccepted=true.
		if (Boolean.TRUE.equals(disclaimerNotAccepted))
			context.getStageResults().put("notAccepted", true);
		else
			context.getStageResults().put("notAccepted", false);

		return null;
	}

	public String getDisclaimer() {
		try {
			// A failure here, such as a null application name, gives an empty disclaimer rather
			// than the unfilled template.
			return getDisclaimerTemplate(context).replace(STRING_SERVICO, getFollowUpApplication().getName());
		} catch (Exception e) {
			return "";
		}
	}

	private IApplication getFollowUpApplication() {

		IApplication result;

		try {
			// Any exception in this lookup falls back to this stage's application. This includes a
			// missing or null followupStage entry, an unknown stage and a stage with no service.
			String followUpStage = context.getStageResults().get("followupStage").toString();
			result = this.demManager.getStage(followUpStage).getService().getApplication();
			return result;
		} catch (Exception e) {
			return this.application;
		}
	}

	public String getFollowupStage() {

		return followupStage;
	}

	public void setFollowupStage(String followupStage) {

		this.followupStage = followupStage;
	}

	public String getFollowupStageParameters() {

		return followupStageParameters;
	}

	public void setFollowupStageParameters(String followupStageParameters) {

		this.followupStageParameters = followupStageParameters;
	}

	public Boolean getNotAccepted() {

		return notAccepted;
	}

	public void setNotAccepted(Boolean notAccepted) {

		this.notAccepted = notAccepted;
	}

	public String getRegistrationStage() {

		return registrationStage;
	}

	public void setRegistrationStage(String registrationStage) {

		this.registrationStage = registrationStage;
	}

	/**
	 * Stores the registration and follow-up stage data in the stage results.
	 */
	@Init
	public void init() {

		// The parameter can arrive as null even though the field has an initializer, so the
		// default is reapplied before it is stored.
		if (registrationStage == null) {
			registrationStage = "RegistrationInputStage";
		}
		context.getStageResults().put("registrationStage", registrationStage);
		// getFollowUpApplication reads this entry back, so a null here makes the disclaimer use
		// this stage's own application.
		context.getStageResults().put("followupStage", followupStage);
		context.getStageResults().put("followupStageParameters", followupStageParameters);
	}

}
