/*
 * Admin stage that shows configuration classes as a tree and lets a user view and edit their
 * properties over AJAX. getConfigItems reads the cached configuration points, sorts their paths,
 * filters them by searchNodesAndKeys and nests slash-separated paths into TreeItemDefinition nodes
 * whose ids join segments with ":". selectedItem carries one of those ids back. Both getProps and
 * manageProperties turn it into a virtual path to find the configuration class. Values equal to a
 * default are stored as the "#DefaultValue#" marker, and every save broadcasts a refresh message
 * to the servers.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.configurations.ConfigurationsDatabaseImpl;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponsePropertyEditor;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.servermanager.messages.ServerMessageRefreshConfigurations;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigItem;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@StageDefinition(
    name 			= "Configuration Editor",
    service			= "configservice"
)
@View(target = "internal/admin/config.jsp")
@Callback
public class ConfigurationsExplorer extends AbstractConfigurationsStage {
	

    /**
     * Free search text. When blank, every non-private node is shown; otherwise it is matched
     * case-insensitively against the node path, item names and item descriptions.
     */
    @Parameter
    protected String searchNodesAndKeys;

    /**
     * Id of the chosen tree node, such as "Portal:Users", where "__" stands for a space. Read by
     * getProps and by saves in manageProperties.
     */
    @Parameter(trusted = true)
    protected String selectedItem;

    
	/**
	 * Builds the root list of tree nodes. Child nodes hang off their parents through getItems(),
	 * so only top-level segments appear in the returned list. An entry that throws is logged and
	 * left out rather than failing the whole tree.
	 */
	public List<TreeItemDefinition> getConfigItems() throws ConfigurationException {
		List<TreeItemDefinition> 			items 		  	 = new ArrayList<TreeItemDefinition>(); 
		List<String>						configEntries 	 = new ArrayList<String>();
		Map<String, TreeItemDefinition>		itemIndex 	  	 = new HashMap<String, TreeItemDefinition>();
		Collator							collatorInstance = Collator.getInstance();
		
		// PRIMARY strength makes the fallback comparison ignore accent and case differences.
		collatorInstance.setStrength(Collator.PRIMARY);

		// Configuration points under the "pt" package are read before the cache keys are listed
		// below.
		configAPI.readConfigurationsPointsForPackage("pt");
		
		configEntries.addAll(configAPI.getCacheConfigurationPoints().keySet());
		// Keys are compared by their virtual path when one is annotated. Technical keys go last. A
		// "General"/"Gerais" node goes first within its folder. Everything else falls back to
		// collator order.
		Collections.sort(configEntries, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				boolean 	o1IsTechnical, 
							o2IsTechnical;
				
				// Keys starting with "dif2", "documentrepository" or "digi utils", in any case,
				// count as technical. Two technical keys, or two non-technical ones, fall through
				// to the rules below.
				o1IsTechnical = o1.toLowerCase().startsWith("dif2") || o1.toLowerCase().startsWith("documentrepository") || o1.toLowerCase().startsWith("digi utils");
				o2IsTechnical = o2.toLowerCase().startsWith("dif2") || o2.toLowerCase().startsWith("documentrepository") || o2.toLowerCase().startsWith("digi utils");
				if (o1IsTechnical && !o2IsTechnical) {
					return 1;
				} else {
					if (!o1IsTechnical && o2IsTechnical) {
						return -1;
					}
				}
				try {
					Class<?> 						configClazz1				 = configAPI.getCacheConfigurationPoints().get(o1);
					ConfigVirtualPathForNode		virtualPathAnnotation1 		 = configClazz1.getAnnotation(ConfigVirtualPathForNode.class);
					if (virtualPathAnnotation1 != null) {
						o1 = virtualPathAnnotation1.value();
					}
					
					Class<?> 						configClazz2				 = configAPI.getCacheConfigurationPoints().get(o2);
					ConfigVirtualPathForNode		virtualPathAnnotation2 		 = configClazz2.getAnnotation(ConfigVirtualPathForNode.class);
					if (virtualPathAnnotation2 != null) {
						o2 = virtualPathAnnotation2.value();
					}
				} catch (ConfigurationException e) {
					e.printStackTrace();
				}

				// Example: "Academic/General" against "Academic/Courses" gives prefix "Academic",
				// which the other path starts with, so the general node comes first (-1).
				if ((o1.endsWith("Gerais") || o1.endsWith("General")) && o1.contains("/") && o2.startsWith(o1.substring(0, o1.lastIndexOf("/")))) {
					return -1;
				} else {
					if ((o2.endsWith("Gerais") || o2.endsWith("General")) && o2.contains("/") && o1.startsWith(o2.substring(0, o2.lastIndexOf("/")))) {
						return 1;
					}
				}
				// nvl guards against a null virtual path value before lower-casing.
				return collatorInstance.compare(StringUtils.nvl(o1, "").toLowerCase(), StringUtils.nvl(o2, "").toLowerCase()); 
			}
		});
		
		for (String configRealPath : configEntries) {
			try {
				Class<?> 						configClazz 				 = configAPI.getCacheConfigurationPoints().get(configRealPath);
				
				// Classes marked @ConfigPrivate never appear in the tree, even when the search
				// would match them.
				if (configAPI.getCacheConfigurationPoints().get(configRealPath).getAnnotation(ConfigPrivate.class) != null) {
					continue;
				}
				
				String 							configPath 					 = configRealPath;
				boolean							applyCamelCase				 = true;
				

				ConfigVirtualPathForNode		virtualPathAnnotation 		 = configClazz.getAnnotation(ConfigVirtualPathForNode.class);
				// A virtual path replaces the real key in the tree. Its text is used as written,
				// without camel-case splitting.
				if (virtualPathAnnotation != null) {
					configPath = virtualPathAnnotation.value();
					applyCamelCase = false;
				}
				
				// The class's item names and descriptions are searched only when the path itself
				// did not match.
				boolean							showItem					 = StringUtils.isBlank(searchNodesAndKeys) || configPath.toLowerCase().contains(searchNodesAndKeys.toLowerCase());
				if (!showItem) {
					for (ConfigItem configItem : configAPI.getConfigItemsMap(configClazz)) {
						if (configItem.getName().toLowerCase().contains(searchNodesAndKeys.toLowerCase()) || StringUtils.nvl(configItem.getDescription(), "").toLowerCase().contains(searchNodesAndKeys.toLowerCase())) {
							showItem = true;
							break;
						}
					}
				}
				if (showItem) {
					TreeItemDefinition				 newNode					 = null;
					String[]						 parts 						 = configPath.split("/");
					// A single-segment path becomes one root node whose id is the path itself. Its
					// label is HTML-escaped and "dif2"/"Dif2" is shown as "DIF".
					if (parts.length == 1) {
						newNode = new TreeItemDefinition(configPath, StringEscapeUtils.escapeHtml(applyCamelCase ? StringUtils.camelCaseToString(configPath) : configPath).replace("dif2", "DIF").replaceFirst("Dif2", "DIF"));
						items.add(newNode);
					} else {
						String						 parcialPath 				 = null;
						TreeItemDefinition			 parentNode					 = null;
						// Example: "A/B/C" yields ids "A", "A:B" and "A:B:C". itemIndex returns
						// nodes already made for a shared prefix, so "A/B/D" adds only "A:B:D"
						// under the existing "A:B". New nodes go under the previous segment's
						// node, or into the root list for the first segment.
						for (int partNumber = 0; partNumber < parts.length; partNumber++) {
							if (parcialPath == null) {
								parcialPath = parts[partNumber];
							} else {
								parcialPath += ":" + parts[partNumber];
							}
							newNode = itemIndex.get(parcialPath);
							if (newNode == null) {
								String				 pathName		 = applyCamelCase ? StringUtils.camelCaseToString(parts[partNumber]) : parts[partNumber];
								// Only the first segment gets the "dif2" to "DIF" renaming.
								if (partNumber == 0) {
									pathName = pathName.replaceFirst("dif2", "DIF").replaceFirst("Dif2", "DIF");
								}
								newNode = new TreeItemDefinition(parcialPath, pathName);
								itemIndex.put(parcialPath, newNode);
								if (parentNode == null) {
									items.add(newNode);
								} else {
									parentNode.getItems().add(newNode);
								}
							}
							parentNode = newNode;
						}
					}
				}
			} catch (Exception e) {
				DIFLogger.getLogger().info("Error reading config path: " + configRealPath);
			}
		}
		return items;
	}
	
	/**
	 * Title is the first segment of the general prefix, for example "Portal" from "Portal/x", or
	 * empty when no prefix is set.
	 */
	public String getEditorTitle() {
		if(configAPI.getGeneralPrefix()!=null){
			String[] splitedPrefix = configAPI.getGeneralPrefix().split("/");
			return splitedPrefix[0];
		}else{
			return "";
		}
	    	
	}

	/**
	 * Returns editor rows for the selected node's non-private items, or an empty list when nothing
	 * is selected or no class is registered under the virtual path.
	 */
	public List<PropertiesEditorItem> getProps() throws ConfigurationException {
				
        List<PropertiesEditorItem> 			props 		= new ArrayList<PropertiesEditorItem>();
        
        if (selectedItem!=null) {
	        // Reverses the tree id format: "Portal:My__Node" becomes "Portal/My Node".
	        String 						configPathProcessed		 = selectedItem.replaceAll(":", "/").replaceAll("__", " ");
	        
	        Properties 					propList		 		 = configAPI.readConfigurationFromVirtualPath(configPathProcessed);
	        
	        Class<?> 					clazz 					 = configAPI.getCacheConfigurationPointsByVirtualPath().get(configPathProcessed);
	        
	        
	        if (clazz != null) {
				List<ConfigItem>        configItems              = configAPI.getConfigItemsMap(clazz);
				String 					propValue			 	 = null;
			
				for (ConfigItem configItem : configItems) {
					
		    		if (!configItem.isPrivate()) {
		
		        		String label=null;
		        		
		    			propValue = propList.getProperty(configItem.getKey());
		    			
		    			PropertiesEditorItem	item			= new PropertiesEditorItem();
		    			item.setName(configItem.getKey());
		    			item.setItemType(configItem.getItemClass());
		    			// Only the exact "#DefaultValue#" marker means the default is in use. A
		    			// missing property (null) also counts as custom, and its value ends up as
		    			// "".
		    			item.setCustomValue(!"#DefaultValue#".equals(propValue));
		    			item.setLovAjaxEvent(configItem.getLovAjaxEvent());
		    			item.setLovValues(configItem.getLovValues());
		    			
		    			
		    			label=configItem.getName();
		    			
		    			// Custom items get a hidden div, keyed by the item's key, that holds the
		    			// escaped default value. It sits beside a revert link and a required
		    			// marker around the escaped name.
		    			if(item.isCustomValue()) {
		    				label = "<div style=\"display:none;\" id=\""+ configItem.getKey() +"\">"+
		    							(StringUtils.isNotEmpty(configItem.getDefaultValue()) ? 
		    							StringEscapeUtils.escapeHtml(configItem.getDefaultValue()) : "") +
		    							"</div> <a href=\"javascript:resetItemToDefault();\"><img width=\"15px\" title=\""+ this.messages.get("revertToDefault")+ "\" alt=\"" + this.messages.get("revertToDefault") + "\" src=\"img/icon_back_s.png\"/></a>"
		    							+"<span class=\"bold\">"+StringEscapeUtils.escapeHtml(label)+"</span><span class=\"must\">*</span>";
		    			}
		    			if (StringUtils.isNotBlank(configItem.getDescription())) {
		    				// Apostrophes in the description are backslash-escaped. The
		    				// description itself is not HTML-escaped.
		    				label+= "<br/><p class=\"gray paddingtop15 padding10 wrap\"><i>"+configItem.getDescription().replace("'","\\'")+"</i></p>";
		    			}
		    			
		    			item.setLabel(label);
		    			
		    			if(item.isCustomValue()) {
		    				// Values containing an apostrophe are XML-escaped, so ' becomes
		    				// &apos;. manageProperties unescapes values containing &apos; when
		    				// saving.
		    				if(propValue != null && propValue.contains("'")){
		    					item.setValue(StringEscapeUtils.escapeXml(propValue));
		    				}else{
		    					item.setValue(propValue);
		    				}
		    			} else {
		    				// Items still on the marker show the declared default value instead of
		    				// the marker text.
		    				item.setValue(configItem.getDefaultValue());
		    			}
		    			
		    			
		    			// A missing default or stored value is sent to the editor as an empty
		    			// string, never null.
		    			if (item.getValue() == null) {
		    				item.setValue("");
		    			}
		    			
		    			props.add(item);
		    		}
				}
	
			}
        }
        
        return props;
        		
				
	}
	
	@Override
	@Init
	public void init() throws ConfigurationException, ServerManagerException {
		if (this.refresh) {			
			ServerMessageRefreshConfigurations.refreshConfigurations();
			ServerMessageRefreshConfigurations.sendMessage();
		}
	}

    /**
     * True only when the registered IConfigurations implementation is exactly
     * ConfigurationsDatabaseImpl; a subclass does not qualify.
     */
    public boolean isAllowConfigStructure() {
		  return (DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)).getClass() == ConfigurationsDatabaseImpl.class;
	}
	
	/**
	 * Handles the "props" AJAX event. An update request saves the changed values; any other
	 * request returns the current rows from getProps.
	 */
	@OnAJAX("props")
	public IJSONResponse manageProperties(IDIFContext context) throws ConfigurationException, ServerManagerException {
		JSONResponsePropertyEditor					response			= new JSONResponsePropertyEditor(context);
		
		if (response.isUpdate()) {
			/*
			 * Save properties
			 */
			Properties				props 				= new Properties();
			String 					configPathProcessed		 = selectedItem.replaceAll(":", "/").replaceAll("__", " ");;
			Class<?> clazz = configAPI.getCacheConfigurationPointsByVirtualPath().get(configPathProcessed);
			
			if (clazz != null) {
				List<ConfigItem>        		configItems              = configAPI.getConfigItemsMap(clazz);
				
		        Map<String, String>		propsMap			= response.getChangedPropertiesMap();
		        String 					changedPropValue	= null;
		        
		        for (ConfigItem item : configItems) {
		        	changedPropValue = propsMap.get(item.getKey());
		        	if (!item.isPrivate()) {
		        		// A value equal to the default, or an empty value when there is no
		        		// default, is stored as the marker, so the item follows later default
		        		// changes. Example: default "10" with submitted "10" stores
		        		// "#DefaultValue#".
		        		if (((item.getDefaultValue() != null) && (changedPropValue.equals(item.getDefaultValue()))) ||
		        		    ((item.getDefaultValue() == null) && ("".equals(changedPropValue)))) {
		        			
		        			props.put(item.getKey(), "#DefaultValue#");
		        			
		        		} else {
		        			// Reverses the XML escaping getProps applies to values containing
		        			// apostrophes.
		        			if(changedPropValue != null && changedPropValue.contains("&apos;")){
		        				props.put(item.getKey(), StringEscapeUtils.unescapeXml(changedPropValue));
		        			}else{
		        				props.put(item.getKey(), changedPropValue);
		        			}
		        		}
		        	}
		        }
		        
		        // Nothing is written when the class has no non-private items. The refresh below
		        // still runs.
		        if (!props.isEmpty()) {
		        	configAPI.writeConfiguration(clazz, props);
		        }

		        // The refresh is addressed by the real path, not by the virtual path used in the
		        // editor.
		        ServerMessageRefreshConfigurations.refreshConfiguration(configAPI.getRealPathForVirtualOne(configPathProcessed));
		        ServerMessageRefreshConfigurations.sendMessage();
		        
		        
				
				DIFLogger.getLogger().debug("Configurations saved for class \"" + clazz.getCanonicalName() + "\"");
			}
		} else {
			response.setProperties(this.getProps());
		}
		
		return response;
	}
	
}
