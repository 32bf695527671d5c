/*
 * Stage that picks the active DDM profile for the injected DDM session, plus an instance when the
 * profile allows one, then redirects to the dashboard stage. execute selects automatically when
 * only one profile is available and needs no choice. Otherwise it uses the profileKey posted from
 * the profileChooser form. getProfilesAvailable builds the options for that form in the same key
 * format that execute parses.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.session.IDDMSession;
import pt.bratevex.dif.dataminer.session.IDDMUserProfile;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.InjectDDMSession;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition (
	  name = "Profile Chooser",
	  service = "DashboardService"
  )
  @View(
		  target = "ddm/profileChooser.jsp"
  )
@Callback
public class ProfileChooser {
	
	@Context
	protected IDIFContext				context;

	@Parameter
	protected String					dashboardStageID;

	@InjectDDMSession
	protected IDDMSession 				ddmSession;
	
	@Parameter(
		    scope = ParameterScope.SESSION
	)
	protected String					managerID;
	
	@InjectMessages
	protected Map<String, String>		messages;

	@Parameter(
		defaultValue = "true"
	)
	protected Boolean	popupChoose;
	
	@Parameter(
		defaultValue = "false"
	)
	protected Boolean	forceSelect;
	
	@Parameter(
		linkToForm = "profileChooser"
	)
	protected String	profileKey;
	
	@Execute
	public void execute() {
		// Selection runs only when popupChoose (true by default) or forceSelect (false by default)
		// is true.
		if (popupChoose || forceSelect) {
			boolean profileselected = false;
			// A lone profile is taken without user input if it allows no instance choice, or if it
			// has exactly one instance id, which is then used. With several instances the user
			// still has to pick.
			if (ddmSession.getAvailableProfiles().size()==1) {
				IDDMUserProfile singleProfile = ddmSession.getAvailableProfiles().get(0);
				if (!singleProfile.isAllowUserToSelectInstance()) {
					ddmSession.setActiveProfile(singleProfile, null);
					profileselected = true;
				} else if (singleProfile.getInstanceIDs().size()==1) {
					ddmSession.setActiveProfile(singleProfile, singleProfile.getInstanceIDs().get(0));
					profileselected = true;
				}
			}
			if (!profileselected && StringUtils.isNotBlank(profileKey)) {
				// profileKey is "profileID" or "profileID:instanceID"; only the first matching profile is considered
				String[] keys = profileKey.split(":");
				for (IDDMUserProfile profile : ddmSession.getAvailableProfiles()) {
					if (profile.getID().equals(keys[0])) {
						// The key must name one of the profile's instances, e.g. sales:north
						// selects profile sales with instance north only if north is listed; plain
						// sales selects nothing.
						if (profile.isAllowUserToSelectInstance()) {
							if (keys.length>1 && StringUtils.isNotBlank(keys[1]) && profile.getInstanceIDs() != null
									&& profile.getInstanceIDs().contains(keys[1])) {
								ddmSession.setActiveProfile(profile, keys[1]);
								profileselected = true;
							}
						} else {
							ddmSession.setActiveProfile(profile, null);
							profileselected = true;
						}
						break;
					}
				}
			}
			if (profileselected) {
				// Goes to dashboardStageID when it is given, else to the DashboardBrowser stage by
				// its simple class name, passing managerID along.
				context.redirectTo(StringUtils.isNotBlank(dashboardStageID) ? dashboardStageID : DashboardBrowser.class.getSimpleName(),"managerID="+managerID);
			}
		}
	}
	
	// One option per profile without instance choice, keyed by its id. Otherwise one option per
	// instance, keyed profileID:instanceID, with the name and description for that instance in the
	// context language.
	public List<Option<String>> getProfilesAvailable() {
		List<Option<String>> list = new ArrayList<Option<String>>();
		for (IDDMUserProfile profile : ddmSession.getAvailableProfiles()) {
			if (!profile.isAllowUserToSelectInstance()) {
				list.add(new Option<String>(profile.getID(),profile.getName(null,context.getLanguage())).setDescription(profile.getDescription(null,context.getLanguage())));
			} else {
				for (String instanceID : profile.getInstanceIDs()) {
					list.add(new Option<String>(profile.getID()+":"+instanceID, profile.getName(instanceID, context.getLanguage())).setDescription(profile.getDescription(instanceID, context.getLanguage())));
				}
			}
		}
		return list;
	}
	
}
