/* Stand-in for the framework's ListingsConstants: the stored codes of a listing column's summary function and of a sort's direction. */
package pt.bratevex.dif.utils.listings;

public class ListingsConstants {

    public static final String SUMMARY_SUM = "SUM";
    public static final String SUMMARY_AVERAGE = "AVG";
    public static final String SORT_ASCENDING = "ASC";
    public static final String SORT_DESCENDING = "DESC";
}
