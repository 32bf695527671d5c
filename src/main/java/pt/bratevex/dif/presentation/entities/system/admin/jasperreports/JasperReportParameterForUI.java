/*
 * Wraps a template parameter for the page. The constructor computes the encoded id used for the
 * encrypted jasperReportParameterID request and whether the parameter offers a list of values.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import java.io.UnsupportedEncodingException;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public class JasperReportParameterForUI {
	private final boolean	isLOV;

	private JasperReportTemplateParam param;
	private final String parameterEncodedID;
	
	public JasperReportParameterForUI(JasperReportTemplateParam param) throws UnsupportedEncodingException, CryptoException {
		super();
		this.param = param;
		this.parameterEncodedID = DIFEncryptator.encode(param.getId().toString()); 
		// A null options type, or any type up to TEXT, means free input. Only types above TEXT
		// count as list-of-values.
		this.isLOV = (param.getParameterOptionsType() != null && param.getParameterOptionsType() > ParamTypeCalcField.TEXT);
	}

	public JasperReportTemplateParam getParam() {
		return param;
	}

	public String getParameterEncodedID() {
		return parameterEncodedID;
	}
	
	public boolean isLOV() {
		return isLOV;
	}
}
