/* Stand-in for the framework's ListingType: how a listing is produced, stored as one letter. */
package pt.bratevex.dif.listings;

public enum ListingType {
    JASPER("J"),
    REPORT_ENGINE("R"),
    SQL("S");

    private final String db;

    ListingType(String db) {
        this.db = db;
    }

    /** The type stored as the given letter, or null for none. */
    public static ListingType fromDBRepresentsation(String value) {
        for (ListingType type : values()) {
            if (type.db.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
