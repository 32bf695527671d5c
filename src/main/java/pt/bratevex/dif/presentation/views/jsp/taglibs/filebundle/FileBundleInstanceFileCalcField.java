/*
 * Adapts the inherited constructor to a tag's inputs: the instance id arrives as text and is
 * turned into a long, and the language is read from the session instead of being passed in.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.entities.system.admin.filebundles.FileBundleInstanceFileCalcFile;
import pt.bratevex.utils.common.NumericUtils;

/**
 * The files of an instance editor's grid, in the session's language.
 */
public class FileBundleInstanceFileCalcField extends FileBundleInstanceFileCalcFile {

    public FileBundleInstanceFileCalcField(IDIFSession session, String fileBundleInstanceID, String fileBundleFileIDPath, boolean canUpload,
            boolean canValidate, boolean canInvalidate) {
        // Only the id and the language are derived here; the path and the three permission flags
        // reach the superclass unchanged.
        super(NumericUtils.toLong(fileBundleInstanceID), fileBundleFileIDPath, session.getLanguage(), canUpload, canValidate, canInvalidate);
    }
}
