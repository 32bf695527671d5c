/*
 * Accepts a caller only when both client and secret equal the token client and secret from
 * HTTPSecurityConfiguration, and never asks for a white-list check.
 */
package pt.bratevex.dif.presentation.entities.system.security.ioc;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.security.configuration.HTTPSecurityConfiguration;
import pt.bratevex.utils.common.StringUtils;

public class TokenBusinessValidationDefaultImpl extends AbstractTokenBusinessValidation {

	@Override
	public Map<String, String> getBusinessData(String client, String secret) throws Exception {
		// Each call first clears the white list, the valid flag and the business data, so a
		// mismatch cannot return results left by an earlier call. A mismatch returns null and a
		// match returns an empty map.
		this.setWhiteList(null);
		this.setClientDataIsValid(false);
		businessData = null;
		if ( StringUtils.equals(HTTPSecurityConfiguration.getInstance().getTokenClient(), client) && StringUtils.equals(HTTPSecurityConfiguration.getInstance().getTokenSecret(), secret) ) {	
			this.setClientDataIsValid(true);
			businessData = new LinkedHashMap<String, String>();
		}
		return businessData;
	}

	@Override
	public Boolean useWhiteList() {
		return false;
	}
	
}
