/*
 * Gathers the data for the administration home page. execute starts the shared sanity check thread
 * if it is not running, then reads system, environment and JVM properties, server node details and
 * disk, memory and processor figures, and stores each as a stage result. Most values become HTML
 * snippets with a status icon built by getIndicatorWithStatus. The view reads the provider tree
 * from getApplications, and the AJAX handlers serve the stages grid of the application chosen
 * through the selecteditem parameter, plus the sanity check outcome. The thread is static, so
 * every instance and request share it; its outcome is read here from the SANITY_CHECK_RESULT
 * session attribute.
 */
package pt.bratevex.dif.presentation.entities.system.admin.home;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.sanitycheck.GeneralCheckUp;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.PerformanceTrackerMonitorStage;
import pt.bratevex.dif.presentation.entities.system.sanitycheck.SanityCheck;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.sanitycheck.ExecutionResult;
import pt.bratevex.dif.sanitycheck.manager.SanityCheckThread;
import pt.bratevex.dif.servermanager.ServerManager;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.system.SystemUtils;
import pt.bratevex.iss.ISSManager;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.IndexedHashMap;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "DIF Administration", service = "difadminhomeservice", id = "difadminhomestage")
@View(target = "internal/admin/HomeAdministratorStage.jsp")
@Callback
public class HomeAdministratorStage {

	/**
	 * Static so one thread serves all instances; it is created under the class lock in
	 * processSanityCheck and is not cleared anywhere in this class.
	 */
	private static SanityCheckThread sanityCheckThread = null;

	/**
	 * the selected application ID
	 */
	@Parameter(id = "selecteditem", defaultValue = "difadmin") protected String applicationID;

	@Context protected IDIFContext context;

	@Inject protected IDEMManager demManager;

	@InjectMessages protected Map<String, String> messages;

	/**
	 * Starts the sanity check before anything reads SANITY_CHECK_RESULT; while that attribute is
	 * unset, the page shows an in-progress indicator with a refresh link.
	 */
	@Execute
	public void execute()
		throws IdentityManagerException, ConfigurationException,
		ServerManagerException, IOException
	{
		PerformanceTrackerMonitorStage.getDashboard(false, context);

		// Check if we need to start the Sanity Check Thread
		processSanityCheck();

		// Grab the system configuration
		Map<String, Object> props = SystemUtils.getSystemProperties();
		Map<String, String> envProps = new IndexedHashMap<String, String>();
		Map<String, String> sysProps = new IndexedHashMap<String, String>();

		List<String> envKeyIndex = new ArrayList<String>();
		// Each environment entry is added in its key=value text form, so the loop further down
		// splits it at the first "=" back into name and value.
		for(Object key : System.getenv().entrySet())
			envKeyIndex.add(key.toString());
		// Sorted so the entries are put into the map in alphabetical order.
		Collections.sort(envKeyIndex);

		List<String> propsKeyIndex = new ArrayList<String>();
		for(Object key : System.getProperties().keySet())
			propsKeyIndex.add(key.toString());
		// Sorted alphabetically for the same reason as the environment keys.
		Collections.sort(propsKeyIndex);

		// Keys already in the map from SystemUtils are skipped so they are not shown twice; each
		// remaining key is lower-cased and passed through camelCaseToString to form the display
		// label.
		for(String key : propsKeyIndex) {
			if(!props.containsKey(key)) {
				String[] keyParsed = key.split("=");

				String toAddKey = key, toAddValue = System.getProperty(key);
				// A key containing "=" is cut there: the first piece becomes the label and the
				// second piece is put in front of the property value, separated by a space.
				if(keyParsed.length > 1) {
					toAddKey = keyParsed[0];
					toAddValue = keyParsed[1]+(toAddValue == null ? "" : " "+toAddValue);
				}
				sysProps.put(StringUtils.camelCaseToString(toAddKey.toLowerCase()), toAddValue);
			}
		}

		for(String key : envKeyIndex) {
			if(!props.containsKey(key)) {
				// The limit of 2 keeps any further "=" inside the value, so "A=b=c" gives name "A"
				// and value "b=c".
				String[] keyParsed = key.split("=", 2);

				String toAddKey = key, toAddValue = System.getProperty(key);
				if(keyParsed.length > 1) {
					toAddKey = keyParsed[0];
					toAddValue = keyParsed[1]+(toAddValue == null ? "" : " "+toAddValue);
				}
				envProps.put(StringUtils.camelCaseToString(toAddKey.toLowerCase()), toAddValue);
			}
		}

		// The three maps go to the view as they are; the values after them are wrapped by
		// getIndicatorWithStatus, and a blank server base URL is flagged as an error, any other as
		// ok.
		context.addStageResult("sysinfo", props);
		context.addStageResult("sysProps", sysProps);
		context.addStageResult("envProps", envProps);

		// Verificar configuração
		context.addStageResult("baseURL",getIndicatorWithStatusCheckEmpty(HTTPControllerConfiguration.getInstance().getServerBaseURL()));

		// Infos do Servidor
		context.addStageResult("serverUID",
				getIndicatorWithStatus(ServerManager.getInstance().getServerNode().getMachineServerUID(), null));
		// Server identity values carry no status, so they get the neutral class.
		context.addStageResult("serverIP",
				getIndicatorWithStatus(ServerManager.getInstance().getServerNode().getServerIP(), null));
		context.addStageResult("OS",
				getIndicatorWithStatus(StringUtils.toStringOrNull(props.get("OS")), null));

		// Status by core count: 1 core is an error, 2 or 3 a warning, 4 or more ok; the text joins
		// architecture, the identifier when it is not blank, and the count.
		int cores = Runtime.getRuntime().availableProcessors();
		context.addStageResult("processor",
				getIndicatorWithStatus(StringUtils.toStringOrNull(props.get("PROCESSOR_ARCHITECTURE"))+
						(StringUtils.isBlank(StringUtils.toStringOrNull(props.get("PROCESSOR_IDENTIFIER"))) ? "" : " | "+props.get("PROCESSOR_IDENTIFIER"))+
						" ("+Long.toString(cores)+" cores)",
						cores < 2 ? "error" : (cores < 4 ? "warn" : "ok")));


		File currentDIR = new File(".");
		// Bytes are turned into megabytes by two integer divisions by 1024, which truncates.
		long diskSpace = currentDIR.getTotalSpace()/1024/1024;
		long usedSpace = (currentDIR.getTotalSpace()-currentDIR.getFreeSpace())/1024/1024;
		// Free space comes from the truncated figures: with 100000 Mb total and 99400 Mb used it
		// is 600 Mb, which is under 1000 and gives warn; under 500 gives error.
		long freeSpace = diskSpace - usedSpace;

		// Groups thousands, so 99400 prints as "99,400" in locales that use a comma as separator.
		DecimalFormat numberFormat = new DecimalFormat("#,###,##0");
		context.addStageResult("disk",
				getIndicatorWithStatus(
						numberFormat.format(usedSpace)+" Mb / "+numberFormat.format(diskSpace)+" Mb<br/>"+
								"<progress value=\""+usedSpace+"\" max=\""+diskSpace+"\"></progress>",
								freeSpace < 500 ? "error" : (freeSpace < 1000 ? "warn" : "ok")));

		// Ok only when GeneralCheckUp's Java version test reports PASSED; any other result is an
		// error.
		context.addStageResult("javaVersion",
				getIndicatorWithStatus(
						StringUtils.toStringOrNull(props.get("javaVersion")),
						new GeneralCheckUp().testJavaVersion().getExecutionResult() == ExecutionResult.PASSED ? "ok" : "error"));

		// Ok only when the version text contains one of the two listed JBoss markers; a missing
		// version is an error.
		String jbossVersion = StringUtils.toStringOrNull(props.get("jBossVersion"));
		context.addStageResult("jBossVersion",
				getIndicatorWithStatus(
						jbossVersion,
						jbossVersion == null || (!jbossVersion.contains("JBoss_4_2_3_GA") && !jbossVersion.contains("JBoss Web Services - Stack Native JAX-RPC v.3.0.4.SP1")) ? "error" : "ok"));

		// The status uses the JVM maximum heap in megabytes (under 1400 error, under 3000 warn),
		// while the text shown is the maxMemory entry from the properties map.
		long ram = Runtime.getRuntime().maxMemory()/1024/1024;
		context.addStageResult("totalMemory",
				getIndicatorWithStatus(
						StringUtils.toStringOrNull(props.get("maxMemory")),
						ram < 1400 ? "error" : (ram < 3000 ? "warn" : "ok")));

		// The value is read as text and parsed, so anything other than "true" in any case counts
		// as failed.
		String sanityCheck = StringUtils.toStringOrNull(context.getSession().getAttribute("SANITY_CHECK_RESULT"));
		if(sanityCheck == null) {
			context.addStageResult("sanityCheck",
					getIndicatorWithStatus(
							messages.get("checkInProgress")+" (<a class=\"valign\" href=\"page?stage=difadminhomestage\">Refresh</a>)",
							"info"));
		} else {
			Boolean sanityCheckBoolean = Boolean.parseBoolean(StringUtils.toStringOrNull(context.getSession().getAttribute("SANITY_CHECK_RESULT")));
			if(!sanityCheckBoolean)
				context.addStageResult("sanityCheck", getIndicatorWithStatus(messages.get("checkWithErrors"), "error"));
			else
				context.addStageResult("sanityCheck", getIndicatorWithStatus(messages.get("checkPassed"), "ok"));
		}

		// Up time with the start time after it in grey text, with no status.
		context.addStageResult("upTime",
				getIndicatorWithStatus(
						ServerManager.getInstance().getServerNode().getUpTime()+" <span class=\"greytext valign\">("+messages.get("startedIn")+" "+ServerManager.getInstance().getServerNode().getStartupTime()+")</span>",
						null));
	}

	/**
	 * This method builds the list of providers along with its applications
	 *
	 * @return the list of providers
	 */
	public List<TreeItemDefinition> getApplications()
	{
		// Builds a two-level tree, one item per provider with its applications as children, in the
		// iteration order of the maps the DEM manager returns.
		List<TreeItemDefinition> providers = new ArrayList<TreeItemDefinition>();
		for(IProvider provider : demManager.getProviders().values()) {

			TreeItemDefinition providerItem = new TreeItemDefinition();
			providerItem.setId(provider.getID());
			providerItem.setTitle(provider.getName());
			List<TreeItemDefinition> applications = new ArrayList<TreeItemDefinition>();
			for(IApplication application : provider.getApplications().values()) {
				TreeItemDefinition applicationItem = new TreeItemDefinition();
				applicationItem.setId(application.getID());
				applicationItem.setTitle(application.getName());
				applications.add(applicationItem);
			}
			providerItem.setItems(applications);
			providers.add(providerItem);
		}

		return providers;
	}

	/**
	 * Maps "error", "warn" and "ok" to the inline status CSS classes; null or any other status
	 * gets "spacer.gif" as its class. A null value is rendered as a grey «empty» placeholder, so
	 * callers can pass missing data directly.
	 */
	private String getIndicatorWithStatus(String value, String status) {
		String statusClass;
		if("error".equals(status))
			statusClass = "inlineError";
		else
			if("warn".equals(status))
				statusClass = "inlineWarn";
			else
				if("ok".equals(status))
					statusClass = "inlineOK";
				else
					statusClass = "spacer.gif";

		return "<img align=\"left\" src=\"img/spacer.gif\" class=\"iconImageInlineText "+statusClass+"\"/>" +
				(value == null ? "<span class=\"gray valign\">«empty»</span>" : value);
	}

	/**
	 * For values that must be present: blank gives error, anything else ok.
	 */
	private String getIndicatorWithStatusCheckEmpty(String value) {
		return getIndicatorWithStatus(value, StringUtils.isBlank(value) ? "error" : "ok");
	}

	/**
	 * Returns "true" or "false" once the session holds the result and null while it does not; the
	 * attribute must hold a Boolean because of the cast.
	 */
	@OnAJAX("sanityCheckResult")
	public String getSanityCheckResult() {
		String result = null;

		if(context.getSession().getAttribute("SANITY_CHECK_RESULT") != null)
			result = ((Boolean)context.getSession().getAttribute("SANITY_CHECK_RESULT")).toString();

		return result;
	}

	/**
	 * This updates the grid with the list of services and its stages
	 *
	 * @return the grid response with the stages of the selected application
	 *
	 * @throws ConfigurationException
	 */
	@OnAJAX("stages")
	public IJSONResponse getStages()
		throws ConfigurationException
	{
		// With a blank application ID the grid goes back with no records set.
		JSONResponseGrid response = new JSONResponseGrid();

		// Property paths sent for each stage, keyed by ID; nested ones such as service.name are
		// read through the stage's service.
		String fields[] = { "service.name", "name", "ID", "defaultView.target", "originalClassName", "callbackType" };

		if(StringUtils.isNotBlank(applicationID)) {
			IApplication application = demManager.getApplication(applicationID);
			List<IStage> stages = new ArrayList<IStage>();

			// Stages from every service of the application are flattened into one list, so the
			// grid shows them all together.
			for(IService service : application.getServices().values())
				stages.addAll(service.getStages().values());

			response.setRecords(stages, "ID", fields);
			response.setTotalRecords(stages.size());
		}

		return response;
	}

	/**
	 * True when ISSManager has at least one managed ISS.
	 */
	public boolean isISSActive() {
		return !ISSManager.getManagedISSs().isEmpty();
	}

	/**
	 * The class lock makes the null check and the start one step, so concurrent first requests
	 * start a single thread; that thread keeps the context of the request that created it.
	 */
	private void processSanityCheck() {
		synchronized(HomeAdministratorStage.class) {
			if(sanityCheckThread == null) {
				sanityCheckThread = new SanityCheckThread(context);
				sanityCheckThread.start();
			}
		}

		// Warning text followed by a link to the SanityCheck stage, with the clickWhere message as
		// its text.
		String sanityCheckMessage = messages.get("sanityCheckWarning")+" "+TagLibUtils.getLink(
				HttpUtils.getStageLink(SanityCheck.class.getSimpleName()),
				"SanityCheck",
				messages.get("clickWhere").toString(),
				messages.get("clickWhere").toString(),
				null, null);

		context.addStageResult("sanityCheckMessage", sanityCheckMessage);
	}
}
