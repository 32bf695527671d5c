/* Stand-in for the framework's CategoryInfo: a listings category and, when asked for, how many listings it holds (its sub-categories' included). */
package pt.bratevex.dif.listings;

import pt.bratevex.dif.dem.managers.impl.model.data.ListingCategory;

public class CategoryInfo {

    private final ListingCategory category;
    private final Long listingsCount;

    public CategoryInfo(ListingCategory category, Long listingsCount) {
        this.category = category;
        this.listingsCount = listingsCount;
    }

    public ListingCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return category.getName() + (listingsCount == null ? "" : " (" + listingsCount + " listings)");
    }
}
