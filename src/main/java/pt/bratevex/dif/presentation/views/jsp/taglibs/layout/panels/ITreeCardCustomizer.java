package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels;

import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;

/**
 * Adjusts each item of a tree card before it is shown.
 */
public interface ITreeCardCustomizer {

    /**
     * @param item the item as built
     * @return the item to show
     */
    TreeItemDefinition customize(TreeItemDefinition item);
}
