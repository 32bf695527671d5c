/*
 * Runs the administration screen that lists stored themes in a grid and acts on them through
 * request parameters. The grid service marks the active theme and renders five links per row:
 * activate, deactivate, duplicate, import and export. Activation and deactivation come back as
 * page navigations handled in execute. That method persists the chosen theme id in the
 * presentation configuration and updates the running theme instance. Duplication and grid loading
 * run over AJAX, export returns the configuration JSON as a downloadable file, and the import form
 * overwrites an existing theme's configuration with an uploaded file.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Theme;
import pt.bratevex.dif.listeners.objects.ThemeManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Theme manager", service = "configservice")
@View(target = "internal/admin/ThemeExplorer.jsp")
@Callback
public class ThemeExplorer {

	private static final String IMPORTAR_TEMA = "importThemeWorker";

	@Inject
	protected IConfigurations		configurations;
	@Context
	protected IDIFContext			context;

	/**
	 * Required only for the import form, which it is linked to.
	 */
	@Parameter(constraints = "required", linkToForm = "importThemeForm")
	protected DocumentRepositoryEntry	importThemeFile;

	@Parameter
	protected Long					newThemeID;

	@Parameter
	protected Boolean				noTheme;

	@InjectMessages
	protected Map<String, String>	stageMessages;

	/**
	 * Bean bound to the "themeForm" form.
	 */
	@ParameterBean(linkToForm = "themeForm")
	protected Theme					theme;
	
	@Parameter
	protected Long					themeIDToDuplicate;

	@Parameter
	protected Long					themeIDToExport;

	@Parameter
	protected Long					themeIDToImport;

	@OnAJAX("duplicateTheme")
	public void duplicateTheme() throws DataSetException {

		if (themeIDToDuplicate != null) {
			// Reuses the loaded record: clearing the id makes insert create a new row rather than
			// update the source. Example: "Dark" becomes "Dark " plus the "copia" message.
			Theme newTheme = Theme.getDataSetInstance().get(String.valueOf(themeIDToDuplicate));
			newTheme.setId(null);
			newTheme.setName(newTheme.getName() + " " + stageMessages.get("copia"));
			Theme.getDataSetInstance().insert(newTheme);
		}

	}

	@Execute
	public void execute() throws IOException, ConfigurationException {

		// Both branches may run in one request. noTheme is handled second, so it wins when both
		// are sent.
		if (newThemeID != null) {
			Theme newTheme = Theme.getInstance(newThemeID);
			if (newTheme != null) {
				PresentationConfiguration.getInstance().setThemeID(newTheme.getId());
				// The theme choice is written back to the stored configuration, so it outlives the
				// running instance; the active theme instance is then rebuilt from the new theme's
				// configuration.
				configurations.writeConfiguration(PresentationConfiguration.getInstance());

				ThemeManager.getInstance().setActiveThemeInstanceFromConfigs(newTheme.getConfiguration());
			}
		}

		if (noTheme != null && noTheme) {
			PresentationConfiguration.getInstance().setThemeID(null);
			configurations.writeConfiguration(PresentationConfiguration.getInstance());

			ThemeManager.getInstance().setActiveThemeInstance(null);
		}

	}

	@OnDocument("exportTheme")
	public IDocumentResponse exportTheme() throws Exception {
		DocumentResponseGenericImpl documentResponse = null;

		// A null response is returned when no id is given or no theme matches it.
		if (themeIDToExport != null) {
			Theme themeToExport = Theme.getDataSetInstance().get(String.valueOf(themeIDToExport));

			if (themeToExport != null) {
				// The file name is built from the theme name with accents and special characters
				// stripped, plus ".theme". Its content is the raw configuration JSON.
				String baseFileName = StringUtils.removeAccents(themeToExport.getName());
				baseFileName = StringUtils.removeSpecialCharaters(baseFileName);

				documentResponse = new DocumentResponseGenericImpl(baseFileName + ".theme", "application/json");
				documentResponse.setData(new ByteArrayInputStream(themeToExport.getConfiguration().getBytes()));
			}
		}

		return documentResponse;
	}

	@OnAJAX("themes")
	public IJSONResponse getThemes() {
		JSONResponseDataSetGrid<Theme> response = new JSONResponseDataSetGrid<>(Theme.getDataSetInstance());

		response.setHandleRESTActions(true, true, true, true);
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));

		response.addCalculatedFieldSimplified("active", (record) -> {
			// Yields "true" only for the row whose id equals the configured theme id. With no
			// active theme every row is "false".
			return Boolean.toString(((Theme) record).getId().equals(PresentationConfiguration.getInstance().getThemeID()));
		});

		response.addCalculatedField("actions", new AbstractActionCalcField() {

			@Override
			protected List<String> getActions(Object record) throws ConfigurationException {
				List<String> actions = new ArrayList<>();
				Theme theme = (Theme) record;

				boolean isActive = theme.getId().equals(PresentationConfiguration.getInstance().getThemeID());

				// Activate reloads this stage with newThemeID and is rendered disabled on the
				// already active row.
				actions.add(TagLibUtils.getLink("javascript:dif.Util.navigateTo('page?stage=" + ThemeExplorer.class.getSimpleName() + "&newThemeID="
						+ theme.getId() + "')", null, stageMessages.get("activate"), stageMessages.get("activate"), (isActive ? "class=\"isDisabled\"" : ""),
						null));

				// Deactivate sends noTheme=true and is disabled on every row except the active
				// one.
				actions.add(TagLibUtils.getLink("javascript:dif.Util.navigateTo('page?stage=" + ThemeExplorer.class.getSimpleName() + "&noTheme=true')",
						null, stageMessages.get("deactivate"), stageMessages.get("deactivate"), (isActive ? "" : "class=\"isDisabled\""), null));

				actions.add(TagLibUtils.getLink("javascript:duplicate({themeIDToDuplicate:" + theme.getId() + "})", null,
						stageMessages.get("duplicate"), stageMessages.get("duplicate"), null, null));

				actions.add(TagLibUtils.getLink("javascript:importTheme(" + theme.getId() + ")", null,
						stageMessages.get("import"), stageMessages.get("import"), null, null));

				actions.add(TagLibUtils.getLink("javascript:exportTheme('themeIDToExport=" + theme.getId() + "')", null,
						stageMessages.get("export"), stageMessages.get("export"), null, null));

				return actions;
			}

			@Override
			public int getTotalVisibleActions(Object record) {
				// Matches the five links added in getActions.
				return 5;
			}
		});

		return response;
	}

	@OnSubmit("importThemeForm")
	public void submitImportThemeForm() throws Exception {

		// Replaces the whole configuration of an existing theme with the uploaded file's text.
		// Nothing is done when no target theme id is given.
		if (themeIDToImport != null) {
			Theme themeToImport = Theme.getDataSetInstance().get(String.valueOf(themeIDToImport));
			String configuration = new String(importThemeFile.getBytes());
			themeToImport.setConfiguration(configuration);
			Theme.getDataSetInstance().update(themeToImport);
		}

	}

}
