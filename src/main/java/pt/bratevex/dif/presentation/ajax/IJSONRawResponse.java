package pt.bratevex.dif.presentation.ajax;

/**
 * An AJAX answer whose records can also be read raw (grids, raw JSON text).
 */
public interface IJSONRawResponse extends IJSONResponse {
}
