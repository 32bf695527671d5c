/*
 * Lists and updates the registration state of the DEM providers, applications, services and
 * stages. A GET walks that hierarchy and builds one item for each registrable entity through
 * getRegistrationItem. That method reads the stored name and key from the "Registrations" section
 * of the "dif2" configuration, and asks the registration manager for validity, edition and active
 * state. A PUT takes an item id of the form TYPE:entityId. It then activates or deactivates the
 * entity or registers it with a key, and returns only that rebuilt item. Both paths sort the items
 * before handing them to the grid response.
 */
package pt.bratevex.dif.presentation.entities.system.admin.difregistration;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import pt.bratevex.dif.codegen.templates.TemplateResources;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.DeclareTrustedParameters;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.RegistrationManagerImpl;
import pt.bratevex.dif.dem.objects.ILicense;
import pt.bratevex.dif.dem.objects.LicenseEditionType;
import pt.bratevex.dif.exception.manager.RegistrationManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.CamelCase;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.utils.security.ISuperUserMode;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "DIF Registration Administration", service = "difregistrationservice")
@View(target = "internal/admin/registrations.jsp")
@Callback
@DeclareTrustedParameters ("key")
public class DIFRegistrationExplorer {

	// Configuration id, section and property suffixes for stored registrations. A property key is
	// built as TYPE:id.name or TYPE:id.key, e.g. "STAGE:mystage.key".
	static final String			REPOSITORY_CONFIG_ID	= "dif2";
	static final String			REPOSITORY_KEY_ID		= "key";
	static final String			REPOSITORY_NAME_ID		= "name";
	static final String			REPOSITORY_SECTION_ID	= "Registrations";

	// Joins the type name to the entity id in item ids and property keys. The idCalc field and the
	// PUT branch both split on this character.
	private static final String	SEPARATOR				= ":";

	@Inject
	protected IConfigurations	configRepository;

	@Context
	protected IDIFContext		context;

	@Inject
	protected IDEMManager		demManager;
	
	@Inject
	protected IRegistrationManager	registrationManager;
	
	// Gates the valid toggle in the PUT branch and backs isSuperUserModeActive.
	@Inject
	protected ISuperUserMode superUserMode;
	
	@Inject
	IRegistrationManager regManager;

	@Parameter
	String						selectedItem;

	@InjectMessages
	Map<String, String>			stageMessages;

	// The rows depend on the REST action: GET lists every registrable entity, PUT returns the
	// single updated entity, and any other action returns an empty grid.
	@OnAJAX("registrationLists")
	public IJSONResponse getItemLists() throws ConfigurationException, RegistrationManagerException {

		JSONResponseGrid response = new JSONResponseGrid(context);
		List<DIFRegistrationItem> registrations = new ArrayList<DIFRegistrationItem>();
		
		String fields[] = new String[] { 
				"id", 
				"entity",
				"key",
				"name",
				"valid",
				"group",
				"edition",
				"registered",
				"active"
		};
		
		// NVL substitutes the configured client name when an item has no stored name.
		response.addCalculatedField("name", new NVL("name", DIFGeneralConfigurationParameters.getInstance().getClient()));
		response.addCalculatedField("groupCalc", new CamelCase("group"));
		response.addCalculatedField("editionCalc", new CamelCase("edition"));

		// Renders the entity name followed by a read-only input that shows the id part. For
		// example, id "STAGE:mystage" with entity "My Stage" gives "My Stage" plus an input of
		// size 7 holding "mystage".
		response.addCalculatedField("idCalc", new AbstractCalcField() {
			
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				
				DIFRegistrationItem registrationItem = (DIFRegistrationItem) record;
				// Item ids always come from getRegistrationItem as TYPE:id, so index 1 exists. An
				// entity id that itself contains ':' would be cut at its first colon.
				String id = registrationItem.getId().split(":")[1];;
				
				return registrationItem.getEntity() + "&nbsp;<input style=\"border: none; text-align:center;\" size=\""+id.length()+"\"readonly type=\"text\" class=\"gray\" value=\"" + id + "\" />";

			}
			
			@Override
			public String getOrderByField() {
				return null;
			}
		});
		
		response.getBeanAttributesFromJSONRequestBody(context);
		
		// Non-registrable parents are still descended into, so a registrable stage under a
		// non-registrable service is still listed. Every id is lowercased before lookup, so
		// property keys and registration checks use lowercase ids.
		if (context.getRequest().getRestAction() == RESTAction.GET) {

			for (Entry<String, IProvider> provider : demManager.getProviders().entrySet()) {
				if (provider.getValue().isRegistrable()) {
					registrations.add(getRegistrationItem(provider.getValue().getID().toLowerCase(), DIFRegisterType.PROVIDER, provider.getValue().getName()));
				}

				for (Entry<String, IApplication> application : demManager.getApplications(provider.getValue()).entrySet()) {
					if (application.getValue().isRegistrable()) {
						registrations.add(getRegistrationItem(application.getValue().getID().toLowerCase(), DIFRegisterType.APPLICATION, application.getValue().getName()));
					}
					
					for (Entry<String, IService> service : demManager.getServices(application.getValue()).entrySet()) {
						if (service.getValue().isRegistrable()) {
							registrations.add(getRegistrationItem(service.getValue().getID().toLowerCase(), DIFRegisterType.SERVICE, service.getValue().getName()));
						}
					
						for (Entry<String, IStage> stage : demManager.getStages(service.getValue()).entrySet()) {
							if (stage.getValue().isRegistrable()) {
								registrations.add(getRegistrationItem(stage.getValue().getID().toLowerCase(), DIFRegisterType.STAGE, stage.getValue().getName()));
							}						
						}
					}
				}
			}

			if (TemplateResources.getRegistrationManager() instanceof RegistrationManagerImpl ) {
				RegistrationManagerImpl registrationManager = (RegistrationManagerImpl) TemplateResources.getRegistrationManager();
				Map registrations2 = RegistrationManagerImpl.registrations;
			}
		
		} else if (context.getRequest().getRestAction() == RESTAction.PUT) {
			// The id is expected in TYPE:entityId form. An id without ':' skips every update and
			// yields an empty grid.
			String id = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
			String key = (String) response.getBeanAttributesFromJSONRequestBody(context).get("key");
			String name = (String) response.getBeanAttributesFromJSONRequestBody(context).get("name");
			String activeAction = (String) response.getBeanAttributesFromJSONRequestBody(context).get("active");
			String validAction = (String) response.getBeanAttributesFromJSONRequestBody(context).get("valid");

			String[] splitId = id.split(":");
			if (splitId.length > 1) {
				// valueOf throws IllegalArgumentException when the type part is not a
				// DIFRegisterType constant name.
				DIFRegisterType registerType = DIFRegisterType.valueOf(splitId[0]);
				Entity entityType = registerType.asEntityType();
				String entityID = splitId[1];

				if (StringUtils.isNotBlank(entityID) && entityType != null) {
					
					// Each toggle is three-valued: blank means no change requested, otherwise it
					// is true only for "true" in any case. So "TRUE" gives true and "yes" gives
					// false.
					Boolean activate = StringUtils.isBlank(activeAction) ? null : "true".equalsIgnoreCase(activeAction);
					Boolean validate = StringUtils.isBlank(validAction) ? null : "true".equalsIgnoreCase(validAction);
					
					// The active toggle takes precedence, so a request carrying both active and
					// valid changes only the activation.
					if (activate != null) {
						if (activate) {
							registrationManager.activateEntityRegistration(entityType, entityID);
						} else {
							registrationManager.deactivateEntityRegistration(entityType, entityID);
						}
					} else if (validate != null && superUserMode.isActive(context.getSession())) {
						// The generated STANDARD-edition key is built from the client name and the
						// entity type joined to entityID by a colon. It replaces any key sent in
						// the body.
						if (validate) {
							ILicense license = (ILicense) DIFIoCRegistry.get(ILicense.class);
							key = license.generateKey(DIFGeneralConfigurationParameters.getInstance().getClient(),entityType+":"+entityID,null,LicenseEditionType.STANDARD);
							registrationManager.registerEntity(entityType, entityID, DIFGeneralConfigurationParameters.getInstance().getClient(),key);
						} else {
							// Clearing validity registers the entity with a null key.
							registrationManager.registerEntity(entityType, entityID, DIFGeneralConfigurationParameters.getInstance().getClient(),null);
						}
					} else {
						// This branch is reached when both toggles are blank, and also when valid
						// is set but super user mode is not active. The key submitted in the body
						// is used as given.
						registrationManager.registerEntity(entityType, entityID, DIFGeneralConfigurationParameters.getInstance().getClient(),key);
					}
					
					// The entity is looked up again only to get its display name for the returned
					// row.
					IEntity demEntity = demManager.getEntity(entityType, entityID);
					

					// Unlike the GET branch, entityID is passed here exactly as it appeared in the
					// request id, without lowercasing.
					DIFRegistrationItem newItem = getRegistrationItem(entityID, registerType, demEntity.getName());
					if (newItem != null) {
						registrations.add(newItem);
					}
				}
				
			}
		
		}
		
		// Sorting relies on DIFRegistrationItem's natural ordering.
		Collections.sort(registrations);
		response.setRecords(registrations, "id", fields);
		
		return response;

	}
	

	// Builds one grid row for the given type and id. The stored name and key come from
	// configuration, and validity and edition come from the type-specific registration manager
	// calls.
	public DIFRegistrationItem getRegistrationItem(String id, DIFRegisterType type, String entityName) throws ConfigurationException {
		// The whole section is read on every call, so a GET performs one read per registrable
		// entity.
		Properties properties = configRepository.readConfiguration(REPOSITORY_CONFIG_ID, REPOSITORY_SECTION_ID);
		
		Object name = properties.get(type.name() + SEPARATOR + id + "." + REPOSITORY_NAME_ID);
		Object key = properties.get(type.name() + SEPARATOR + id + "." + REPOSITORY_KEY_ID);

		DIFRegistrationItem item = new DIFRegistrationItem();
		item.setGroup(type.name());
		item.setId(type.name() + SEPARATOR + id);
		item.setEntity(entityName != null ? entityName : id);
		item.setKey(key != null ? key.toString() : null);
		item.setName(name != null ? name.toString() : null);

		// These defaults stay in place for any type the switch does not handle: invalid, STANDARD
		// edition.
		boolean valid = false;
		LicenseEditionType edition = LicenseEditionType.STANDARD;
		switch (type) {
		case PROVIDER:
			valid = registrationManager.isProviderRegistered(id);
			edition = registrationManager.getProviderEdition(id);
			break;

		case APPLICATION:
			valid = registrationManager.isApplicationRegistered(id);
			edition = registrationManager.getApplicationEdition(id);
			break;

		case SERVICE:
			valid = registrationManager.isServiceRegistered(id);
			edition = registrationManager.getServiceEdition(id);
			break;
			
		case STAGE:
			valid = registrationManager.isStageRegistered(id);
			edition = registrationManager.getStageEdition(id);
			break;

		default:
			break;
		}
		
		item.setValid(valid);
		item.setEdition(edition);
		// The active state is queried separately from validity, so an item can be valid but
		// inactive, or the other way round.
		item.setActive(registrationManager.isRegistrationActive(type.asEntityType(), id));
		
		return item;
	}
	
	// Applies the same session check that gates the valid toggle in the PUT branch.
	public boolean isSuperUserModeActive() {
		return superUserMode.isActive(context.getSession());
	}

}
