/*
 * Grid calculated field that renders a user's ID as a link to the password recovery stage when the
 * injected IPasswordRecoveryEmail reports email consent, and as plain text otherwise.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import java.util.Map;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.http.HttpUtils;

public class UserNameCalcField extends AbstractCalcField {

	Map<String, String> messages;
	IPasswordRecoveryEmail passwordRecoveryEmailImpl;

	public UserNameCalcField(IPasswordRecoveryEmail passwordRecoveryEmailImpl, Map<String, String> messages) {
		this.passwordRecoveryEmailImpl = passwordRecoveryEmailImpl;
		this.messages = messages;
	}
	
	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldID) {
		IDIFUser userAccount = (IDIFUser) record;
		String link = "";
		try {
			Boolean userHasGivenEmailConsent = passwordRecoveryEmailImpl.hasUserGivenConsentForEmail(userAccount);
			// Unboxing a null consent result throws, and the catch below turns that into the plain
			// ID.
			if (userHasGivenEmailConsent) {
				// For ID jdoe the stage link's query is userName=jdoe&processUserAccount=true.
				link = TagLibUtils.getLink(HttpUtils.getStageLink(PasswordRecoveryStage.class.getSimpleName(), "", "userName="+userAccount.getID()+"&processUserAccount=true"), null, userAccount.getID(), userAccount.getID(), null, null);
			} else {
				link = userAccount.getID();
			}
		} catch(Exception e){
			e.printStackTrace();
			link = userAccount.getID();
		}
		return link;
	}
}
