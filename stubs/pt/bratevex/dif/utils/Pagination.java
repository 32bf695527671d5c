/* Stand-in for the framework's Pagination: a page (from 1) of a given number of rows. */
package pt.bratevex.dif.utils;

import java.util.List;

public class Pagination {

    private final int page;
    private final int rowsPerPage;

    public Pagination(int page, int rowsPerPage) {
        this.page = page;
        this.rowsPerPage = rowsPerPage;
    }

    /** The rows of the list on this page; all of them when there is no pagination. */
    public static <T> List<T> page(List<T> rows, Pagination pagination) {
        if (pagination == null) {
            return rows;
        }
        int from = Math.min(rows.size(), (pagination.page - 1) * pagination.rowsPerPage);
        return rows.subList(from, Math.min(rows.size(), from + pagination.rowsPerPage));
    }
}
