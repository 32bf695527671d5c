package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;

/**
 * An AJAX answer that lists records for a grid.
 */
public interface IJSONResponseGrid extends IJSONRawResponse {
}
