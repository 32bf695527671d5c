package pt.bratevex.dif.presentation.entities.system.home;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.types.LongParameter;
import pt.bratevex.dif.dem.objects.parameters.types.StringParameter;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A stage that prompts for a piece of data (code and/or description) from
 * the user.
 */
@StageDefinition (id = "PromptDataStageID", name = "Prompt data", service="difhomeservice")
@View(target="internal/PromptDataStage.jsp")
@DispatcherMode(authenticate=false, authorize=false)
@Callback
public class PromptDataStage {

    @Context
    protected IDIFContext context;       

    /**
     * Label for the code input
     */
    @Parameter
    protected String codeLabel;
    
    /**
     * Indicates if the input with the code is mandatory
     */
    @Parameter(defaultValue="true")
    protected Boolean codeMandatory;  
        
    /**
     * The width of the input with the code in px 
     */
    @Parameter(defaultValue="100")
    protected Long codeWidth;    

    /**
     * Label for the description input 
     */
    @Parameter
    protected String descLabel;
    
    /**
     * Indicates if the input with the description is mandatory
     */
    @Parameter(defaultValue="true")
    protected Boolean descMandatory;  
        
    /**
     * The width of the input with the description in px
     */
    @Parameter(defaultValue="300")
    protected Long descWidth;
    
    /**
     * Indicates if the input with the code should be visible 
     */
    @Parameter(defaultValue="false")
    protected Boolean hasCode;

    /**
     * Indicates if the input with the description should be visible 
     */
    @Parameter(defaultValue="true")
    protected Boolean hasDescription;    
    
    /**
     * The component id to return with the code/description in the callback
     */
    @Parameter
    protected String id;       
    
    /**
     * Custom inner javascript code
     */
    @Parameter(trusted = true)
    protected String innerJSCode;    
    
    @InjectMessages
    protected Map<String, String> messages;
    
    /**
     * The title of the main window 
     */
    @Parameter
    protected String title;
    
    @CustomParameters
    protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException {
    
    	IStageInstance stage = (IStageInstance) this;
    	
    	id = (String) getAndRefreshParamValue(stage, parameters, "id");
    	hasCode = (Boolean) getAndRefreshParamValue(stage, parameters, "hascode");
    	hasDescription = (Boolean) getAndRefreshParamValue(stage, parameters, "hasDescription");
    	codeMandatory = (Boolean) getAndRefreshParamValue(stage, parameters, "codeMandatory");
        descMandatory = (Boolean) getAndRefreshParamValue(stage, parameters, "descMandatory");
        
        hasCode = (Boolean) getAndRefreshParamValue(stage, parameters, "hascode");
    	    	
    	if (id != null) {
	        if (hasCode) {
	            IParameter newParam = parameters.addStageParameter(LongParameter.class, "code", ParameterScope.REQUEST, null, null);
	            newParam.setFormLinked(id + "form");
        		((IEditableParameter)newParam).setRequired(codeMandatory);
	        }
	        if (hasDescription) {
	        	IParameter newParam = parameters.addStageParameter(StringParameter.class, "desc", ParameterScope.REQUEST, null, null);
	        	newParam.setFormLinked(id + "form");
	        	((IEditableParameter)newParam).setRequired(descMandatory);
	        }    		    		        	        
	    }
    	    
    }
    
    @Execute
    public void execute() {
        
        if (StringUtils.isBlank(title)) {
            title = messages.get("defaultTitle");   
            context.getRequest().addParameter("title", title);
        }
        
        if (StringUtils.isBlank(codeLabel)) {
            codeLabel = messages.get("defaultCodeLabel");   
            context.getRequest().addParameter("codeLabel", codeLabel);
        }
        
        if (StringUtils.isBlank(descLabel)) {
            descLabel = messages.get("defaultDescLabel");
            context.getRequest().addParameter("descLabel", descLabel);
        }
        
    }

    private Object getAndRefreshParamValue(IStageInstance stage, IParameters parameters,
			String paramID) throws ParameterException, ConfigurationException {
		
		IParameter param = parameters.getStageParameters().getParameter(paramID);
		param.refreshParameterValue(stage);
		return param.getValue(stage.getContext());
	}    
}
