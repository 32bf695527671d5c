package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * What an instance editor on a page allows (upload, validate, invalidate), kept in the session for
 * the AJAX event the editor calls.
 */
public class FileBundleInstanceEditorConfiguration {

    private static final String STORAGE = FileBundleInstanceEditorConfiguration.class.getName() + ".";

    private final Boolean canUpload;
    private final Boolean canValidate;
    private final Boolean canInvalidate;

    public FileBundleInstanceEditorConfiguration(Boolean canUpload, Boolean canValidate, Boolean canInvalidate) {
        this.canUpload = canUpload;
        this.canValidate = canValidate;
        this.canInvalidate = canInvalidate;
    }

    /**
     * @return the configuration kept for the editor's AJAX event, or null
     */
    public static Object getFromSessionPersistentStageStorageArea(IDIFContext context, String ajaxEvent) {
        return context.getSession().getAttribute(STORAGE + ajaxEvent);
    }

    public Boolean getCanUpload() {
        return canUpload;
    }

    public Boolean getCanValidate() {
        return canValidate;
    }

    public Boolean getCanInvalidate() {
        return canInvalidate;
    }
}
