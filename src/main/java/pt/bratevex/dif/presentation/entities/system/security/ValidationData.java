/*
 * Issues and checks short-lived access tokens over two AJAX calls. getToken reads the "clientInfo"
 * header, Base64-decodes it to JSON, and checks the CLIENT, SECRET and TIME values, the time
 * window and the business validation. It then stores a new random token in a static expiring map
 * shared by all instances. validateToken reads the "token" header and succeeds only while that
 * token is still in the map. Both methods log through the web service call logger and replace any
 * failure with a generic exception.
 */
package pt.bratevex.dif.presentation.entities.system.security;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.map.PassiveExpiringMap;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.security.ioc.ITokenBusinessValidation;
import pt.bratevex.dif.utils.logging.IWebServiceCallLogger;
import pt.bratevex.dif.utils.security.configuration.HTTPSecurityConfiguration;
import pt.bratevex.dif.utils.system.JSONUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.IEncryptor;

@StageDefinition(name = "ValidationData", id = "ValidationData", service = "ValidationDataService")
public class ValidationData {
	public final static String CLIENT_INFO_HEADER = "clientInfo";
	/**
	 * Created lazily by getTokens and shared across requests; entries drop out once the configured
	 * lifetime has passed since they were put.
	 */
	protected static PassiveExpiringMap<String, TokenData> tokens = null;
	private static IEncryptor encryptor = null;
	public static final String CLIENT = "CLIENT";
	public static final String SECRET = "SECRET";
	public static final String TIME = "TIME";
	public static final String TOKEN = "token";

	/**
	 * The lifetime is read only on the first call, defaulting to 60000 ms, so later configuration
	 * changes do not affect a map that already exists.
	 */
	protected static synchronized PassiveExpiringMap<String, TokenData> getTokens() throws ConfigurationException {
		if(tokens == null) {

			Integer configuredExpirationTime = HTTPSecurityConfiguration.getInstance().getTokenExpirationTimeInMilliseconds();
			if(configuredExpirationTime == null ) configuredExpirationTime = 60000;

			tokens = new PassiveExpiringMap<String, TokenData>(configuredExpirationTime.intValue());

		}
		return tokens;
	}

	@OnAJAX("token")
	public String getToken(IDIFContext context) throws Exception {

		IWebServiceCallLogger webServiceCallLogger = DIFIoCRegistry.getRegistry().getImplementation(IWebServiceCallLogger.class);

		String result = "";
		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();

		String client = "";
		String secret = "";
		Long time = null;

		try {

			// Headers are read from the servlet request kept under the "originalRequest"
			// attribute, not from the framework request.
			HttpServletRequest httpServletRequest = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
			httpServletRequest.getHeaderNames();
			String clientInfo = "";
			clientInfo = httpServletRequest.getHeader(CLIENT_INFO_HEADER);

			if(StringUtils.isBlank(clientInfo)) {
				throw new Exception("O header \"" + CLIENT_INFO_HEADER + "\" não estava preenchido");
			}

			// The decoded JSON must carry the exact keys CLIENT, SECRET and TIME; any missing one
			// ends in the "unauthorized" exception.
			String json = new String(Base64.decodeBase64(clientInfo));
			Map<String, Object> clientInfoMap = JSONUtils.jsonToMap(json);

			if(clientInfoMap.get(CLIENT) == null) {
				throw new Exception("Não foi passado o client | Dados:" + clientInfoMap.keySet());
			}
			if(clientInfoMap.get(SECRET) == null) {
				throw new Exception("Não foi passado o secret | Dados:" + clientInfoMap.keySet());
			}
			if(clientInfoMap.get(TIME) == null) {
				throw new Exception("Não foi passada a informação " + TIME + " | Dados:" + clientInfoMap.keySet());
			}
			client = clientInfoMap.get(CLIENT).toString();
			secret = clientInfoMap.get(SECRET).toString();
			// TIME is epoch milliseconds. A value that is not numeric throws here and is caught
			// like every other failure.
			time = new Long(clientInfoMap.get(TIME).toString());

			/**
			 * 	O momento da chamada tem de estar dentro da janela de expiração configurada
			 */
			Calendar timeOfCall = Calendar.getInstance();
			timeOfCall.setTimeInMillis(time);
			Calendar nowMinusFiveMinutes = Calendar.getInstance();
			Integer configuredExpirationTime = HTTPSecurityConfiguration.getInstance().getTokenExpirationTimeInMilliseconds();
			if(configuredExpirationTime == null ) configuredExpirationTime = 60000;
			// The window is in whole minutes, using integer division. 300000 ms gives 5, accepting
			// times within plus or minus 5 minutes of now. 90000 ms gives 1, and anything under
			// 60000 ms gives 0, which leaves only the current instant.
			Integer expirationTime = configuredExpirationTime.intValue() / 1000 / 60;
			nowMinusFiveMinutes.add(Calendar.MINUTE, -expirationTime.intValue());
			Calendar nowPlusFiveMinutes = Calendar.getInstance();
			nowPlusFiveMinutes.add(Calendar.MINUTE, expirationTime);
			if(timeOfCall.before(nowMinusFiveMinutes) || timeOfCall.after(nowPlusFiveMinutes)) {
				throw new Exception("O campo " + TIME + " que representa o momento da chamada não está dentro de um intervalo aceitável para obter o token");
			}

			ITokenBusinessValidation tokenBusinessValidation = DIFIoCRegistry.getRegistry().getImplementation(ITokenBusinessValidation.class);
			// The returned business data is what gets stored with the token. isClientInfoValid is
			// asked only after this call has been given the client and secret.
			Map<String, String > tokenBusinessValidationMap = tokenBusinessValidation.getBusinessData(client, secret);

			if(!tokenBusinessValidation.isClientInfoValid()) {
				throw new Exception("Não foi encontrada informação sobre a \"" + CLIENT_INFO_HEADER + "\" passada |Dados:" + clientInfoMap.keySet());
			}

			if(tokenBusinessValidation.useWhiteList()) {

				// Runs only when whitelisting is enabled; any exception it throws takes the
				// "unauthorized" path.
				tokenBusinessValidation.validateWhiteList(client, secret, time, tokenBusinessValidation.getWhiteList(), context);

			}

			Calendar timeGenerated = Calendar.getInstance();
			long timeGeneratedInMillis = timeGenerated.getTimeInMillis();
			// The token is the Base64 form of JSON holding a random long, the type and the
			// generation time. That exact string is both the value returned to the caller and the
			// map key that validateToken later looks up.
			map.put("RADOM_NUMBER_1", new SecureRandom().nextLong() + "");
			map.put("TYPE", "TOKEN");
			map.put(TIME, timeGeneratedInMillis + "");

			String jsonResult = JSONUtils.mapToJson(map);
			result = Base64.encodeBase64String(jsonResult.getBytes());

			TokenData tokenData = new TokenData(tokenBusinessValidationMap, timeGenerated);

			// Locks the same class monitor as the static synchronized getTokens, so every access
			// to the shared map is serialized.
			synchronized (ValidationData.class) {
				getTokens().put(result, tokenData);
			}

			webServiceCallLogger.registerWebServiceCallLogSuccess(getClass().getName(), "getToken");

			return result;

		} catch(Exception e ) {

			// The log entry adds the client, a masked secret and the time. Those fields are still
			// empty if parsing failed first, while the caller only ever sees "unauthorized".
			webServiceCallLogger.registerWebServiceCallLogFailure(getClass().getName(), "getToken", e.getMessage() + parseClientInfoInline(client, secret, time));

			throw new Exception("unauthorized");

		}

	}

	/**
	 * Any non-empty secret appears as "****" and an empty or null one as nothing; a null time also
	 * appears as nothing.
	 */
	public String parseClientInfoInline(String client, String secret, Long time) {
		return "|Client Info:[Client:" + client + "|Secret:" + (StringUtils.isNotEmpty(secret) ? "****" : "") + "|TimeInMilliseconds:" + (time != null ? time.toString() : "") + "]";
	}

	@OnAJAX("validateToken")
	public Boolean validateToken(IDIFContext context) throws Exception {

		IWebServiceCallLogger webServiceCallLogger = DIFIoCRegistry.getRegistry().getImplementation(IWebServiceCallLogger.class);

		Boolean result = false;

		try {

			HttpServletRequest httpServletRequest = (HttpServletRequest) context.getRequest().getAttribute("originalRequest");
			String token = httpServletRequest.getHeader(TOKEN);

			if(StringUtils.isBlank(token)) throw new Exception("O Token não foi passado na chamada");

			TokenData tokenData;
			synchronized (ValidationData.class) {
				// A token that has expired is not returned by the expiring map, so it fails the
				// same way as an unknown token.
				tokenData = getTokens().get(token);
			}

			if(tokenData == null) {
				throw new Exception("O Token não é válido ou já expirou");
			} else {
				// The method never returns false: it returns true or throws.
				result = true;
			}

			webServiceCallLogger.registerWebServiceCallLogSuccess(getClass().getName(), "validateToken");

			return result;

		} catch(Exception e) {

			webServiceCallLogger.registerWebServiceCallLogFailure(getClass().getName(), "validateToken", e.getMessage());

			// Every failure, including a missing header, reaches the caller only as "Erro de
			// Sistema"; the real message goes to the log.
			throw new Exception("Erro de Sistema");
		}

	}

}
