package pt.bratevex.dif.presentation.views.jsp.taglibs.layout;

/**
 * An item of the summary layout tag.
 */
public class SummaryItem {
}
