package pt.bratevex.dif.presentation.entities.system.security.ioc;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface ITokenBusinessValidation {
	
	/**
	 * Validates the client credentials and returns the business data to keep with the token.
	 * 
	 * @param client
	 * @param secret
	 * @return the business data
	 * @throws Exception
	 */
	public abstract Map<String, String> getBusinessData(String client, String secret) throws Exception;

	public String getWhiteList();

	/**
	 * Only meaningful after getBusinessData has run for the current client.
	 */
	public Boolean isClientInfoValid();

	/**
	 * Checks the caller's remote address against the given comma separated white list.
	 * 
	 * @param client
	 * @param secret
	 * @param time
	 * @param whiteList
	 * @param context
	 * @return the check result
	 * @throws Exception when the address is not allowed
	 */
	public abstract String validateWhiteList(String client, String secret, Long time, String whiteList, IDIFContext context) throws Exception;

	/**
	 * When false, getToken skips validateWhiteList entirely.
	 */
	public Boolean useWhiteList();
	
}
