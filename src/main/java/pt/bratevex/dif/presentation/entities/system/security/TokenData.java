/*
 * Pairs the string map produced by business validation with the Calendar time the token was
 * generated; both values are held by reference and can be replaced through the setters.
 */
package pt.bratevex.dif.presentation.entities.system.security;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data kept for each issued token.
 */
public class TokenData {
	
	/**
	 * The only constructor overwrites this empty map with its argument, so callers never see this
	 * initial instance.
	 */
	Map<String, String> tokenBusinessValidationMap = new LinkedHashMap<>();
	
	private Calendar timeGenerated;

	public TokenData( Map<String, String>  tokenBusinessValidationMap, Calendar timeGenerated ) {
		this.setTokenBusinessValidationMap(tokenBusinessValidationMap);
		this.timeGenerated = timeGenerated;
	}
	
	public Calendar getTimeGenerated() {
		return timeGenerated;
	}

	public void setTimeGenerated(Calendar timeGenerated) {
		this.timeGenerated = timeGenerated;
	}

	public Map<String, String> getTokenBusinessValidationMap() {
		return tokenBusinessValidationMap;
	}

	public void setTokenBusinessValidationMap( Map<String, String> tokenBusinessValidationMap) {
		this.tokenBusinessValidationMap = tokenBusinessValidationMap;
	}
	
}
