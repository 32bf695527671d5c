package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;

public class DigitalSignCallbackStage {
	
	@Parameter
	protected String id;
	
	@Parameter
	protected String code;
	
	@Execute
    public void execute() throws Exception {
    	IBusinessDigitalSignature digitalSignature = (IBusinessDigitalSignature) DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, id);
    	DigitalSignatureConfigurations conf = digitalSignature.getConfigurations();
    	digitalSignature.saveConfigurations(conf);
    }
}
