package pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle;

import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractInnerDIFTag;

/**
 * The status column of an instance editor's grid of files; its messages label the files' states.
 */
public class FileBundleInstanceEditorGridColumn extends AbstractInnerDIFTag {
}
