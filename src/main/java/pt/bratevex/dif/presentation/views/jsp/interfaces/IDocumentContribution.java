package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * Something a component adds to the page it is rendered on (a script, a style...).
 */
public interface IDocumentContribution {
}
