/*
 * Handles the return call from a digital signature provider. It stores the received access code in
 * the session. It then gets the IBusinessDigitalSignature implementation chosen by the id
 * parameter, reads its configurations and saves them back through that same implementation.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;

@StageDefinition(name="DigitalSign Callback", service="DigitalSignatureService")
public class DigitalSignCallbackStage {
	
	@Context
	protected IDIFContext context;
	
	@Parameter
	protected String id;
	
	@Parameter
	protected String code;
	
	@Execute
    public void execute() throws Exception {
    	// A null code is stored as the value CODE_ERROR, so this session attribute is set on every
    	// call.
    	context.getSession().addAttribute("DIGISIGN_ESEAL_ACCESS_CODE", code == null ? "CODE_ERROR" : code);
    	// The id parameter selects among the implementations registered for
    	// IBusinessDigitalSignature.
    	IBusinessDigitalSignature digitalSignature = (IBusinessDigitalSignature) DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, id);
    	DigitalSignatureConfigurations conf = digitalSignature.getConfigurations();
    	digitalSignature.saveConfigurations(conf);
    }
}
