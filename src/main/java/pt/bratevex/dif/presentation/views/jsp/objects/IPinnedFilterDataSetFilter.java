package pt.bratevex.dif.presentation.views.jsp.objects;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.Query;

/**
 * What a pinned filter of a grid does to the grid's query with the value chosen, in place of the
 * plain filter on its field.
 */
public interface IPinnedFilterDataSetFilter {

    void applyDatasetFilters(PinnedFilter pinnedFilter, String lovValue, Query<?> query, IDIFContext context) throws Exception;
}
