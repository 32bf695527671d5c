/*
 * Gives token business validators shared state and a check on the caller's remote address.
 * Subclasses fill businessData, the valid flag and the stored white list while validating
 * credentials, and callers read these through the getters. validateWhiteList uses its whiteList
 * argument, not the stored field. It loads the call logger from the IoC registry, hands the
 * comma-split list and an empty blacklist to IPAuthenticatorUtil, and checks the request's
 * ClientRemoteAddress attribute. On rejection it logs the details, records a failed call and
 * throws.
 */
package pt.bratevex.dif.presentation.entities.system.security.ioc;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.IWebServiceCallLogger;
import pt.bratevex.utils.network.IPAuthenticatorUtil;

public abstract class AbstractTokenBusinessValidation implements ITokenBusinessValidation {

	private static final String CHECK_WHITE_LIST_FAILED = "failed";
	
	private static final String CHECK_WHITE_LIST_PASSED = "passed";

	/**
	 * This class never reads or writes this field; subclasses set it.
	 */
	protected Map<String, String> businessData;

	/**
	 * Starts false, so a validator reports invalid client data until a subclass sets it.
	 */
	private Boolean clientDataIsValid = false;

	private String whiteList;

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.entities.system.security.ioc.ITokenBusinessValidation#getWhiteList()
	 */
	@Override
	public String getWhiteList() {
		return whiteList;
	}

	protected void setWhiteList(String whiteList) {
		this.whiteList = whiteList;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.entities.system.security.ioc.ITokenBusinessValidation#isClientInfoValid()
	 */
	@Override
	public Boolean isClientInfoValid() {
		return clientDataIsValid;
	}

	protected void setClientDataIsValid(Boolean clientDataIsValid) {
		this.clientDataIsValid = clientDataIsValid;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.entities.system.security.ioc.ITokenBusinessValidation#validateWhiteList(java.lang.String, java.lang.String, java.lang.Long, java.lang.String, pt.bratevex.dif.controller.interfaces.IDIFContext)
	 */
	@Override
	public String validateWhiteList(String client, String secret, Long time, String whiteList, IDIFContext context) throws Exception {
		IWebServiceCallLogger webServiceCallLogger = (IWebServiceCallLogger) DIFIoCRegistry.getRegistry().getImplementation(IWebServiceCallLogger.class); 
		String result = CHECK_WHITE_LIST_PASSED;
		Object clientRemoteAddress = context.getRequest().getClient().getAttribute("ClientRemoteAddress");
	    IPAuthenticatorUtil ipAuthenticator = new IPAuthenticatorUtil();
	    String[] blacklist = new String[] {};
	    if (whiteList != null) {
	    	String[] whitelistSplit = whiteList.split(",");
	    	// The lists are passed through static setters on the class, not on the ipAuthenticator
	    	// instance created above.
	    	IPAuthenticatorUtil.setWhitelist(whitelistSplit);
	    }
	    if (blacklist != null) {
	    	IPAuthenticatorUtil.setBlacklist(blacklist);
	    }
	    // an empty or missing white list rejects every address
	    if (whiteList != null &&  ! "".equals(whiteList)) {
		    if(!ipAuthenticator.isWhitelisted(clientRemoteAddress.toString())) {
		        result = CHECK_WHITE_LIST_FAILED;
		    }
	    } else {
	        result = CHECK_WHITE_LIST_FAILED;
	    }
	    // Every "failed" outcome throws in this branch, so reaching the return means the check
	    // passed and the method only ever returns "passed".
	    if (CHECK_WHITE_LIST_FAILED.equals(result)) {
	    	DIFLogger.getLogger().info("WhiteList: " + result );
	    	DIFLogger.getLogger().info("ClientRemoteAddress:" + clientRemoteAddress);
	    	DIFLogger.getLogger().info("ValidationIPWhiteList:" + whiteList);
			// The secret is masked as *** so the credential never reaches the failure log, while
			// the client and time are written as given.
			String clientInfo = "|Client Info:[" 
							+ "Client:" + client 
							+ "|Secret:***" 
							+ "|TimeInMilliseconds:" + time.toString()  
							+ "]";
			webServiceCallLogger.registerWebServiceCallLogFailure(getClass().getName(), "validateWhiteList", "unauthorized|" 
									+ "WhiteList: " + result + "|" 
									+ "ClientRemoteAddress:" + clientRemoteAddress + "|" 
									+ "ValidationIPWhiteList:" + whiteList + clientInfo);
			throw new Exception("Unauthorized");	
	    }
		return result; 
	}
	
}
