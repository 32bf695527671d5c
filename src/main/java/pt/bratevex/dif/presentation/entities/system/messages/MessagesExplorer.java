/*
 * Backs the admin messages editor view. It builds a navigation tree of JavaScript component
 * libraries, tag libraries and the provider, application, service and stage hierarchy, then lists
 * and edits translated messages for the selected node, and it also browses and saves HTML
 * templates. Tree ids are joined with ':' by getItems and split again by stageInitialization into
 * providerId, applicationId, serviceId and stageId, which getItemLists then uses to choose the
 * message lists to show. Grid row names are joined with '___' by getItemsForEntity and split back
 * when an edit arrives, so both formats must stay in step. stageInitialization must run first to
 * default language and templateLanguage, and every stored edit or template save is followed by
 * ServerMessageRefreshMessages.sendMessage.
 */
package pt.bratevex.dif.presentation.entities.system.messages;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.ProviderList;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.DeclareTrustedParameters;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.ITemplateManager;
import pt.bratevex.dif.dem.managers.impl.HTMLTemplateItem;
import pt.bratevex.dif.dem.objects.messages.Message;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.dem.objects.messages.MessageTranslations;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ComponentsMessageManager;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.servermanager.messages.ServerMessageRefreshMessages;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.Chronometer;
import pt.bratevex.utils.common.DIFLocale;
import pt.bratevex.utils.common.LocaleUtils;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(name = "Messages Editor", service = "messageservice")
@View(target="internal/admin/messages.jsp")
@Callback
@DeclareTrustedParameters({"value"})
public class MessagesExplorer {
	
	// Prefix of JavaScript component ids, both in tree ids (js plus ':' plus component id) and as
	// the type part of grid row names.
	private static final String JS_KEY = "js";

	// Joins type, entity id and message key in grid row names; getItemLists splits edited ids on
	// it into exactly those three parts.
	private static final String LABEL_SEPARATOR = "___";

	// Joins the parts of tree ids, such as provider:application:service:stage or taglibrary:name.
	private static final String SEPARATOR = ":";

	private static final String TAG_LIBRARY_KEY = "taglibrary";

	@Context
	protected IDIFContext context;

	@Inject
	protected IDEMManager demManager;

	// Template body posted by the contentForm submit and written by saveContent.
	@Parameter(trusted=true)
	protected String htmlEditor;

	// Messages of this stage; only the components key is read, as the title of the components tree
	// node.
	@InjectMessages
	protected Map<String,String> messages;

	// Providers walked by getItems to build the entity part of the tree.
	@ProviderList
	protected List<IProvider> providers;

	/**
	 * Clear cache and reload
	 */
	@Parameter
	protected Boolean refresh;

	// Template id, possibly prefixed with a tree path and ###, as built by getTemplateList.
	@Parameter
	protected String templateID;

	@Inject
	protected ITemplateManager templateManager;
	
	// Serves the message grid. A request without body attributes lists the messages of the
	// selected node; a request carrying id and value is an edit, which updates one translation and
	// returns an empty grid. When neither stageId nor selectedItem is set the grid is empty as
	// well. Rows are sorted by name, which starts with the entity type, so rows of the same type
	// end up together.
	@OnAJAX("messagesLists")
	public IJSONResponse getItemLists() throws Exception {
		
		JSONResponseGrid response=new JSONResponseGrid(context);

		List<MessageItem> props = new ArrayList<MessageItem>();
		
		String[] fields = {"name","label","value","group"};
		
		// The same attribute map is read again at each later check to tell a listing request
		// (empty body) from an edit (body with id and value).
		response.getBeanAttributesFromJSONRequestBody(context);
		
		if(stageId != null || selectedItem != null) {
			
			MessageList messageList = null;
		
			// stageId is only set for a full four-part tree id, so js and taglibrary selections,
			// which have two parts, fall to the else branch.
			if(stageId != null) {
				
				IStage stage = demManager.getStage(stageId);
				
				// Get Stage Messages
				messageList = messageManager.getMessageList(stage);
				
				// Collects the messages of the whole chain from provider down to stage, each group
				// tagged with its own entity type and id so an edit can be routed back to the
				// entity that owns it.
				if(response.getBeanAttributesFromJSONRequestBody(context).isEmpty()) {
					
					// 1 - Get Provider Messages
					IProvider provider = demManager.getProvider(providerId);
					
					MessageList providerMessageList = messageManager.getMessageList(Entity.PROVIDER, provider);

					props.addAll(getItemsForEntity(providerMessageList, Entity.PROVIDER.toString(), Entity.PROVIDER.name(), provider.getID()));
					
					// 2 - Get Application Messages
					IApplication application = demManager.getApplication(applicationId);
					
					MessageList applicationMessageList = messageManager.getMessageList(Entity.APPLICATION,application);
					
					props.addAll(getItemsForEntity(applicationMessageList,Entity.APPLICATION.toString(),Entity.APPLICATION.name(),application.getID()));
					
					// 3 - Get Service Messages
					IService service = demManager.getService(serviceId);
					
					MessageList serviceMessageList = messageManager.getMessageList(Entity.SERVICE,service);
					
					props.addAll(getItemsForEntity(serviceMessageList,Entity.SERVICE.toString(),Entity.SERVICE.name(),service.getID()));
					
					// 4 - Get Stage Messages
					MessageList stageMessageList = messageManager.getMessageList(Entity.STAGE, stage);
					
					props.addAll(getItemsForEntity(stageMessageList,Entity.STAGE.toString(),Entity.STAGE.getName(),stage.getID()));
					
				}
			} else // Get Messages from taglibrary or js
				if( selectedItem.startsWith(TAG_LIBRARY_KEY) || selectedItem.startsWith(JS_KEY)){
					
				// A selection js:X splits into [js, X], where X is the component or library name
				// taken from the tree.
				String[] splitSelectedItem = selectedItem.split(SEPARATOR);
				
				if(JS_KEY.equals(splitSelectedItem[0])){
					String name = splitSelectedItem[1];
					messageList = messageManager.collectEntityMessagesFromRepository(name);
					if(response.getBeanAttributesFromJSONRequestBody(context).isEmpty()) {
						
						props.addAll(getItemsForEntity(messageList, JS_KEY, JS_KEY, name));
						
					}
					
				}else if (TAG_LIBRARY_KEY.equals(splitSelectedItem[0])) {
					String name = splitSelectedItem[1];
					// Tag libraries are read here through getMessageList(name), while getItems
					// decides their visibility from collectEntityMessagesFromRepository.
					messageList = messageManager.getMessageList(name);
					if(response.getBeanAttributesFromJSONRequestBody(context).isEmpty()) {
						
						props.addAll(getItemsForEntity(messageList,TAG_LIBRARY_KEY, TAG_LIBRARY_KEY, name));
						
					}
				}	
			}
			
			// Edit path: id is a row name of the form type___entityId___key from
			// getItemsForEntity, and value is the new text.
			if(!response.getBeanAttributesFromJSONRequestBody(context).isEmpty()){
				String key = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
				String value = (String) response.getBeanAttributesFromJSONRequestBody(context).get("value");
				// splitKey[2] is the message key; the split assumes neither the entity id nor the
				// key contains ___.
				String[] splitKey = key.split(LABEL_SEPARATOR);
				
				MessageTranslations messageTranslations;
	
				// messageList is still null when no branch above loaded a list, and the edit then
				// starts from empty translations.
				if(messageList == null){
					messageTranslations = new MessageTranslations();
				}else{
					messageTranslations = messageList.getMessageTranslations(splitKey[2]);
				}
				
				Message message = messageTranslations.getMessage(language);
	
				// Nothing is stored or broadcast when the text is unchanged.
				if(!message.getMessage().equals(value)){
					Message newMessage = null;
					
					// Clearing the field or typing the default text stores a Message holding only
					// the default, reverting the translation to it.
					if("".equals(value) || message.getDefaultMessage().equals(value)){
						newMessage = new Message(message.getDefaultMessage());
					}else{
						if(value != null){
							// Quotes are stored as HTML entities, so "It's" is saved as
							// "It&apos;s".
							value = value.replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
						}
						newMessage = new Message(message.getDefaultMessage(),value);
					}
	
					messageTranslations.addTranslation(language, newMessage);
					// Entity messages are routed through the entity found by Entity.valueOf(type)
					// and the entity id, so the type part must be an Entity constant name; js and
					// taglibrary rows are keyed by their component or library name instead.
					if(!splitKey[0].equals(TAG_LIBRARY_KEY) && !splitKey[0].equals(JS_KEY)){
						messageManager.updateMessage(demManager.getEntity(Entity.valueOf(splitKey[0]), splitKey[1]), splitKey[2], messageTranslations);
					}else{
						messageManager.updateMessage(splitKey[1], splitKey[2], messageTranslations);
						if(splitKey[0].equals(JS_KEY)){
							// For JS components the cached library for this language is dropped as
							// well, after the component id is mapped to its library.
							ComponentsMessageManager.invalidateCacheJSLib(ComponentsMessageManager.parseJSComponentLib(splitKey[1]), language);
						}
					}
					// Sent only after a changed translation has been stored.
					ServerMessageRefreshMessages.sendMessage();
				}
			}
		}
		
		//order list by name
		Collections.sort(props, new Comparator<MessageItem>() {
			@Override
			public int compare(MessageItem o1, MessageItem o2) {
				
				return o1.getName().compareTo(o2.getName());

			}
		});
		
		// Records are keyed by name, the type___entityId___key string built in getItemsForEntity.
		response.setRecords(props, "name",fields);

		return response;
	}

	// Builds the navigation tree. One components node gathers the JS libraries and tag libraries
	// that have messages matching the filters; then each provider gets its applications, services
	// and stages, with the components node appended. Any exception is logged and the items built
	// so far are returned, and the elapsed time is printed to standard output.
	public List<TreeItemDefinition> getItems() {
		
		Chronometer crono = new Chronometer();
		
		List<TreeItemDefinition> items=new ArrayList<TreeItemDefinition>();

		// A single node instance, shared by every provider added below.
		TreeItemDefinition componentsItems = new TreeItemDefinition("compontents", messages.get("components"));
		
		try {
			for (Entry<String, Set<String>> jsLib : ComponentsMessageManager.getJsLibs().entrySet()) {
				List<String> componentsList = new ArrayList<String>();
				for (String componentId : jsLib.getValue()) {
					// A component is kept when it has messages and, with a value filter, some
					// message in the current language contains it ignoring case; otherwise, with a
					// label filter, some message id contains it; with no filter any non-empty list
					// qualifies. The value filter wins when both are set.
					boolean found = false;
					MessageList messageList = messageManager.collectEntityMessagesFromRepository(componentId);
					if(!messageList.getMessageIDs().isEmpty()){
						if(messageValueFilter != null){
							for (String mes : messageList.getMessages(language).values()) {
								if(mes != null && mes.toLowerCase().contains(messageValueFilter.toLowerCase())){
									found = true;
									break;
								}
							}
						} else if(messageLabelFilter != null){
							for (String mes : messageList.getMessageIDs()) {
								if(mes != null && mes.toLowerCase().contains(messageLabelFilter.toLowerCase())){
									found = true;
									break;
								}
							}
						} else {
							found = true;
						}
					} 
					if(found) {
						componentsList.add(componentId);
					}
				}
				if(componentsList.size() > 0){
					TreeItemDefinition jsLibItem = new TreeItemDefinition(jsLib.getKey(), StringUtils.camelCaseToString(jsLib.getKey()));
					for(String componentId : componentsList){
						// The title is built from the part after the last File.separator; with no
						// separator lastIndexOf gives -1 and the whole id is used.
						jsLibItem.getItems().add(new TreeItemDefinition(JS_KEY+SEPARATOR+componentId, StringUtils.camelCaseToString(componentId.substring(componentId.lastIndexOf(File.separator)+1, componentId.length()))));					
					}
					componentsItems.getItems().add(jsLibItem);
				}
			}

			// Copied to a list so the names can be sorted alphabetically; the same filter rules as
			// for JS components apply.
			List<String> listTagLibrariesWithMessages = new ArrayList<String>(ComponentsMessageManager.getTagLibrariesWithMessages());
			Collections.sort(listTagLibrariesWithMessages);
			for (String name : listTagLibrariesWithMessages) {
				MessageList messageList = messageManager.collectEntityMessagesFromRepository(name);
				if(!messageList.getMessageIDs().isEmpty()){
					boolean found = false;
					
					if(messageValueFilter != null){
						for (String mes : messageList.getMessages(language).values()) {
							if(mes != null && mes.toLowerCase().contains(messageValueFilter.toLowerCase())){
								found = true;
								break;
							}
						}
					} else if(messageLabelFilter != null){
						for (String mes : messageList.getMessageIDs()) {
							if(mes != null && mes.toLowerCase().contains(messageLabelFilter.toLowerCase())){
								found = true;
								break;
							}
						}
					} else {
						found = true;
					}

					if(found) {
						componentsItems.getItems().add(new TreeItemDefinition(TAG_LIBRARY_KEY+SEPARATOR+name, StringUtils.camelCaseToString(name)));
					}
				}
			}
			
			for (IProvider provider : providers) {

				// Ids grow one ':'-joined segment per level, e.g. p, p:a, p:a:s, p:a:s:st;
				// stageInitialization splits the stage id back into its four parts.
				TreeItemDefinition providerItem=new TreeItemDefinition(provider.getID(),provider.getName());

				for (IApplication application : provider.getApplications().values()) {

					TreeItemDefinition applicationItem=new TreeItemDefinition(provider.getID()+SEPARATOR+application.getID(),application.getName());

					for (IService service : application.getServices().values()) {

						TreeItemDefinition serviceItem=new TreeItemDefinition(provider.getID()+SEPARATOR+application.getID()+SEPARATOR+service.getID(),service.getName());    

						for (IStage stage : service.getStages().values()) {

							String message=stage.getName();

							TreeItemDefinition stageItem=null;
							if (message!=null) 
								
								stageItem=new TreeItemDefinition(provider.getID()+SEPARATOR+application.getID()+SEPARATOR+service.getID()+SEPARATOR+stage.getID(),message);
							else 
								stageItem=new TreeItemDefinition(provider.getID()+SEPARATOR+application.getID()+SEPARATOR+service.getID()+SEPARATOR+stage.getID(),stage.getName());

							if (messageValueFilter == null && messageLabelFilter == null) {
								
								serviceItem.getItems().add(stageItem);

								
							} else {

								// With a filter, the stage is kept only if the merged messages of
								// its provider, application, service and stage match; putAll in
								// that order lets a stage message override an inherited one with
								// the same key.
								Map<String, String> messagesMap = new HashMap<String,String>();
								
								// Get Provider Messages
								MessageList providerMessageList = messageManager.getMessageList(Entity.PROVIDER, demManager.getProvider(provider.getID()));
								// Get Application Messages
								MessageList applicationMessageList = messageManager.getMessageList(Entity.APPLICATION, demManager.getApplication(application.getID()));
								// Get Service Messages
								MessageList serviceMessageList = messageManager.getMessageList(Entity.SERVICE, demManager.getService(service.getID()));
								// Get Stage Messages
								MessageList stageMessageList = messageManager.getMessageList(Entity.STAGE, demManager.getStage(stage.getID()));

								messagesMap.putAll(providerMessageList.getMessages(language));
								messagesMap.putAll(applicationMessageList.getMessages(language));
								messagesMap.putAll(serviceMessageList.getMessages(language));
								messagesMap.putAll(stageMessageList.getMessages(language));

								
								boolean found = false;
								for (Entry<String, String> mes : messagesMap.entrySet()) {
									// Unlike the component filter, both filters are tested on each
									// entry, so with both set a match on either keeps the stage;
									// an entry with a null value is skipped by both.
									if(messageValueFilter != null && mes != null && mes.getValue() != null && mes.getValue().toLowerCase().contains(messageValueFilter.toLowerCase())){
										found = true;
										break;
									} else if(messageLabelFilter != null && mes != null && mes.getValue() != null && mes.getKey().toLowerCase().contains(messageLabelFilter.toLowerCase())){
										found = true;
										break;
									}
								}
								if(found) {
									serviceItem.getItems().add(stageItem);
								}

							}
						}
						// Services without visible stages are dropped, and in turn applications
						// without services.
						if (serviceItem.getItems().size()>0) {
							Collections.sort(serviceItem.getItems(), new Comparator<TreeItemDefinition>() {
								@Override
								public int compare(TreeItemDefinition o1, TreeItemDefinition o2) {

									return o1.getTitle().compareTo(o2.getTitle());
								}
							});
							applicationItem.getItems().add(serviceItem);
						}
					}
					if (applicationItem.getItems().size()>0) {
						providerItem.getItems().add(applicationItem);
						Collections.sort(applicationItem.getItems(), new Comparator<TreeItemDefinition>() {
							@Override
							public int compare(TreeItemDefinition o1, TreeItemDefinition o2) {

								return o1.getTitle().compareTo(o2.getTitle());
							}
						});
					}
				}
				// Because the components node is added to every provider, each provider has at
				// least one child and is always added to items.
				providerItem.getItems().add(componentsItems);
				if (providerItem.getItems().size()>0) {
					items.add(providerItem);
				}
				// Sorting after the add still affects the entry in items, which holds this same
				// node.
				Collections.sort(providerItem.getItems(), new Comparator<TreeItemDefinition>() {
					@Override
					public int compare(TreeItemDefinition o1, TreeItemDefinition o2) {

						return o1.getTitle().compareTo(o2.getTitle());
					}
				});
			}
		}
		catch(Exception e) {
			DIFLogger.getLogger().error(e);
		}

		System.out.println("getItems Took: "+crono.getTimePassedAsFormattedString());
		
		return items;
	}

	// Ids of the selected entity chain, filled by stageInitialization from selectedItem rather
	// than bound as request parameters.
	String applicationId;

	// Language whose translations the tree filters and the grid shows and edits; defaults to the
	// context language.
	@Parameter(linkToForm="messagesFilter")
	String language;

	@Parameter
	String messageLabelFilter;

	@Inject
	IMessageManager messageManager;
	
	@Parameter
	String messageValueFilter;

	String providerId;

	// Id of the clicked tree node, in the ':'-joined form built by getItems.
	@Parameter
	String selectedItem;

	String serviceId;

	String stageId;

	// Language used to read and save template content.
	@Parameter(linkToForm="templateLanguageForm")
	String templateLanguage;

	// Turns one message list into grid rows for the current language. A row is kept only when
	// every filter that is set matches: the value filter against the message text and the label
	// filter against the key, both ignoring case. The row name joins type, entity id and key with
	// ___; for example type js, entity id w and key title give js___w___title, which getItemLists
	// splits back on edit.
	private List<MessageItem> getItemsForEntity(MessageList messageList, String type, String groupName, String entityId) {

		Map<String, String> messageMap = messageList.getMessages(language);

		List<MessageItem> props=new ArrayList<MessageItem>();

		for (Entry<String,String> entry : messageMap.entrySet()) {

			MessageTranslations messageTranslations=messageList.getMessageTranslations(entry.getKey().toString());
			Message message=messageTranslations.getMessage(language);
			// Keys whose translations have no message for the language are skipped.
			if (message!=null) 
				if(    (messageValueFilter == null || message.getMessage().toLowerCase().contains(messageValueFilter.toLowerCase()))
					&& (messageLabelFilter == null || entry.getKey().toLowerCase().contains(messageLabelFilter.toLowerCase()))){
					MessageItem item=new MessageItem();
					item.setName(type+LABEL_SEPARATOR+entityId+LABEL_SEPARATOR+entry.getKey());
					item.setValue(message.getMessage());
					item.setLabel(entry.getKey());
					item.setGroup(groupName);
					props.add(item);
				}
		} 

		return props;
	}

	// Builds an option of code and formatted name for each locale LocaleUtils lists, for the
	// language selectors.
	public List<Option<String>> getLanguages() {

		List<DIFLocale> localeList = LocaleUtils.getLocaleList();
		List<Option<String>> list=new ArrayList<Option<String>>();

		for (DIFLocale difLocale : localeList) 
			list.add(new Option(difLocale.getCode(),difLocale.getFormatedName()));

		return list;
	}

	// Always returns a new empty list.
	public List<PropertiesEditorItem> getMessagesList() {

		return new ArrayList<PropertiesEditorItem>();
	}

	@OnAJAX("getTemplateContent")
	public String getTemplateContent() throws Exception {

		String id = templateID;
		if(templateID != null && templateID.contains("###")) {
			// ID in the form  <name shown in the tree>###<id>
			id = templateID.split("###")[1];
		} 
		return StringUtils.toStringOrNull(templateManager.getTemplateContent(id, templateLanguage));
	}

	// Builds the template tree from the template descriptions, sorted by description. For example,
	// template w1 described as Mail | Welcome yields a root node with id Mail and a child with id
	// Mail:Welcome###w1, from which getTemplateContent takes w1. Elapsed time is printed to
	// standard output.
	public List<TreeItemDefinition> getTemplateList() throws Exception {

		Chronometer crono = new Chronometer();

		List<TreeItemDefinition> items=new ArrayList<TreeItemDefinition>();
		Map<String, TreeItemDefinition> itemIndex=new HashMap<String, TreeItemDefinition>();

		List<HTMLTemplateItem> templateItemList = templateManager.getTemplateList();

		Collections.sort(
				templateItemList, 
				new Comparator<HTMLTemplateItem>() {
					@Override
					public int compare(HTMLTemplateItem o1,HTMLTemplateItem o2) {
						return o1.getDescription().compareTo(o2.getDescription());
					}

				});

		for (HTMLTemplateItem template : templateItemList) {
			TreeItemDefinition newNode = null;
			// Description parts separated by | become tree levels, each trimmed of spaces.
			String[] parts = template.getDescription().split("\\|");	
			for (int i = 0; i<parts.length; i++)
				parts[i] = parts[i].trim();
			// A description without | becomes a top-level leaf whose id is the bare template name,
			// so getTemplateContent uses it as is.
			if (parts.length==1) {
				TreeItemDefinition item = new TreeItemDefinition(template.getName(), template.getDescription());
				item.setJSHandler("editTemplate");
				items.add(item);
				continue;
			}
			String parcialPath = null;
			TreeItemDefinition parentNode = null;
			for (int partNumber = 0; partNumber<parts.length; partNumber++) {
				// parcialPath is the ':'-joined path so far and keys itemIndex, so templates
				// sharing a prefix share nodes; a reused node keeps the id of the template that
				// created it.
				if (parcialPath == null)
					parcialPath = parts[partNumber];
				else
					parcialPath += ":" + parts[partNumber];
				newNode = itemIndex.get(parcialPath);
				if (newNode == null) {
					newNode = new TreeItemDefinition(parcialPath + "###" + template.getName(), parts[partNumber]);
					itemIndex.put(parcialPath, newNode);
					// Top-level nodes are renamed to the bare first part and get no handler,
					// acting as folders; deeper nodes open the editor.
					if (parentNode == null) {
						newNode.setId(parts[partNumber]);
						items.add(newNode);
					} else {
						newNode.setJSHandler("editTemplate");
						parentNode.getItems().add(newNode);
					}
				}
				parentNode = newNode;
			}
		}

		System.out.println("getTemplates Took: "+crono.getTimePassedAsFormattedString());

		return items;
	}

	public boolean isCanEditTemplates() {

		return templateManager.allowTemplateCustomization();
	}

	// Editing is blocked only when messages are not persistent and developer mode is off.
	public boolean isReadonly() {

		return (!messageManager.isPersistent() && !DIFStartupConfiguration.getDeveloperMode());
	}

	// True in the one case where developer mode lifts read-only although messages are not
	// persistent.
	public boolean isShowWarningNonPersistant() {

		return DIFStartupConfiguration.getDeveloperMode() && !messageManager.isPersistent();
	}

	// Saves the posted template body under the id parsed as in getTemplateContent, in
	// templateLanguage, then broadcasts the refresh.
	@OnAJAXSubmit("contentForm")
	public void saveContent() throws Exception {

		String id = templateID;
		if(templateID != null && templateID.contains("###")) {
			// ID in the form  <name shown in the tree>###<id>
			id = templateID.split("###")[1];
		}
		templateManager.saveTemplateContent(id, templateLanguage, htmlEditor);
		ServerMessageRefreshMessages.sendMessage();
	}
	
	// Runs before the handlers: with refresh set it clears the message, template and tag caches
	// and broadcasts; it defaults both languages to the context language and splits selectedItem
	// into the entity ids.
	@Init
	protected void stageInitialization() throws ServerManagerException {
		if (refresh) {
		    messageManager.refreshCache();
		    templateManager.refreshCache();
		    AbstractDIFTag.clearMessageCache();
		    ServerMessageRefreshMessages.sendMessage();
		}
		if (language == null)
    		language = context.getLanguage();
    	if (templateLanguage == null)
    	    templateLanguage = context.getLanguage(); 
    	if(selectedItem != null){
	        String[] splitSelectedItem = selectedItem.split(SEPARATOR);
            // For p:a:s:st with the ids unset this gives providerId p, applicationId a, serviceId
            // s and stageId st; a two-part id such as js:X leaves stageId null.
            if(splitSelectedItem.length >= 1 && providerId == null) providerId = splitSelectedItem[0];
            if(splitSelectedItem.length >= 2 && stageId == null) applicationId = splitSelectedItem[1];
            if(splitSelectedItem.length >= 3 && serviceId == null) serviceId = splitSelectedItem[2];
            if(splitSelectedItem.length == 4 && stageId == null) stageId = splitSelectedItem[3]; //final selection
        }
	}

}
