/*
 * Lets an administrator edit the variables of one stored theme, chosen by the request-wide id
 * parameter. The custom-parameter hook refreshes that id and loads the theme's parsed instance. It
 * then adds one form-linked document parameter per background-image variable, so uploads can bind
 * to the form. On submit the configuration is parsed again and each variable is overwritten from
 * the matching request value. New image uploads replace the previously stored document, the
 * configuration is saved as JSON, and the running theme is refreshed when the edited theme is the
 * active one.
 */
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.Theme;
import pt.bratevex.dif.dem.objects.parameters.IParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.types.DocumentParameter;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.listeners.objects.ThemeInstance;
import pt.bratevex.dif.listeners.objects.ThemeManager;
import pt.bratevex.dif.listeners.objects.ThemeSection;
import pt.bratevex.dif.listeners.objects.ThemeVariable;
import pt.bratevex.dif.listeners.objects.ThemeVariablesGroup;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "themeeditor", name = "Theme editor", service = "configservice")
@View(target = "internal/admin/ThemeEditor.jsp")
@Callback
public class ThemeEditor {

    @Context
    protected IDIFContext context;

    /**
     * Global request scope lets the theme id reach every request of this stage, including the form
     * submit.
     */
    @Parameter(scope = ParameterScope.GLOBAL_REQUEST)
    protected Long id;

    @Parameter(linkToForm = "themeForm")
    protected DocumentRepositoryEntry logoThemeImage;

    @InjectMessages
    protected Map<String, String> stageMessages;

    /**
     * Cache filled lazily by getTheme; it is reset only when submitConfiguration stores the result
     * of the update.
     */
    private Theme theme = null;

    @CustomParameters
    protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException, ConfigurationException, IOException, DocumentRepositoryException {
        // The stage object is cast to IStageInstance at runtime, which gives access to the context
        // and parameter machinery before the usual injection has run.
        IStageInstance stage = (IStageInstance) this;
        this.context = stage.getContext();
        // The id must be refreshed first because getThemeInstance below reads it through getTheme;
        // otherwise the theme would not be found.
        this.id = (Long) stage.getParameterErrors().refreshParameter(stage.getParameters().getStageParameters().getParameter("id"), stage);

        ThemeInstance themeInstance = getThemeInstance();

        IDocumentRepositoryManager documentManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);

        for (ThemeSection section : themeInstance.getSections()) {
            for (ThemeVariablesGroup group : section.getGroups()) {
                for (ThemeVariable variable : group.getVariables()) {

                    // Only background-image variables get a document parameter. Its name is
                    // "variable" plus the variable id, for example "variable7", and it matches the
                    // name read back in submitConfiguration.
                    if (variable.getType().getIsBackgroundImage()) {
                        //create a stage parameter for the attached image
                        DocumentParameter newParam = (DocumentParameter) parameters.addStageParameter(DocumentParameter.class, "variable" + variable.getId(), ParameterScope.REQUEST, null, null);
                        newParam.setFormLinked("themeForm");
                        // Refreshes the new parameter against the current stage before it is
                        // seeded, so any value already bound from the request is taken into
                        // account.
                        stage.getParameterErrors().refreshParameter((IParameter) newParam, stage);

                        // Seeds the parameter with the document currently stored for the variable,
                        // so the form shows the existing image.
                        newParam.setValue(variable.getDocument(), stage, true);
                    }
                }
            }
        }

    }

    /**
     * Loads the theme at most once per instance. While id is null this returns null, and a lookup
     * that returns null is retried on the next call.
     */
    public Theme getTheme() {
        if (theme == null && id != null) {
            theme = Theme.getInstance(id);
        }
        return theme;
    }

    /**
     * With no theme the configuration passed on is null. Every returned instance has its documents
     * authorized against the current context.
     */
    public ThemeInstance getThemeInstance() throws IOException, DocumentRepositoryException {
        String configurations = null;
        if (getTheme() != null) {
            configurations = getTheme().getConfiguration();
        }
        ThemeInstance themeInstance = ThemeManager.getInstance().getThemeInstance(configurations);
        themeInstance.authorizeDocuments(context);
        return themeInstance;
    }

    @OnSubmit("themeForm")
    public void submitConfiguration() throws IOException, DataSetException {
        Theme theme = getTheme();
        IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
        ThemeInstance configInstance = ThemeManager.getInstance().getThemeInstance(theme.getConfiguration());
        configInstance.getSections().forEach(section -> section.getGroups().forEach(group -> group.getVariables().forEach(variable -> {
            String variableParameterID = "variable" + variable.getId();
            // Every variable is overwritten from the request, so a field missing from the
            // submitted form replaces the stored value.
            String value = StringUtils.toStringOrNull(context.getRequest().getParameter(variableParameterID));
            if (variable.getType().getIsBackgroundImage() && context.getRequest().getParameter(variableParameterID) != null) {
                // For an image variable the request value is the uploaded DocumentRepositoryEntry
                // rather than text.
                DocumentRepositoryEntry imageDocument = (DocumentRepositoryEntry) context.getRequest().getParameter(variableParameterID);
                // a new upload has no id yet: replace the previously stored image
                if (imageDocument.getId() == null) {
                    try {
                        // Removes the old stored image only when the old value parses as a number,
                        // i.e. a document id. Example: old value "42" deletes document 42; the new
                        // upload then gets an id such as 43 and the value becomes "43".
                        if (NumberUtils.isNumber(variable.getValue())) {
                            documentRepositoryManager.deleteDocument(Long.parseLong(variable.getValue()));
                        }
                        imageDocument = documentRepositoryManager.addDocument(imageDocument, context);
                        value = imageDocument.getId().toString();
                        DocumentParameter parameter = (DocumentParameter) context.getStageInstance().getParameters().getStageParameters().getParameter(variableParameterID);
                        // Points the stage parameter at the saved entry, so the redisplayed form
                        // refers to the stored document instead of the raw upload.
                        parameter.setValue(imageDocument, context.getStageInstance());
                    } catch (DocumentRepositoryException | ConfigurationException | ParameterException e) {
                        // Wrapped unchecked because the forEach lambda cannot throw checked
                        // exceptions.
                        throw new RuntimeException(e);
                    }
                }
            }
            variable.setValue(value);
        })));
        theme.setConfiguration(configInstance.getConfigurationsInJSON());
        // The cached theme is replaced by what update returns.
        this.theme = Theme.getDataSetInstance().update(theme);

        Long activeThemeID = PresentationConfiguration.getInstance().getThemeID();
        // Rebuilds the running theme only when this theme is the active one. Other themes take
        // effect when they are activated.
        if (activeThemeID != null && activeThemeID.equals(theme.getId())) {
            ThemeManager.getInstance().setActiveThemeInstance(ThemeManager.getInstance().getThemeInstance(theme.getConfiguration()));
        }
    }
}
