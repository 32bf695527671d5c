package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

/**
 * The tag that is being rendered, as its components (calculated fields...) see it.
 */
public interface IDIF2TagExecutionContext {
}
