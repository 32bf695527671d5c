/*
 * Stand-in for the framework's ListingsManager: reads the listings and their categories from the
 * repository (a category without parent is a main one; "empty" means it holds no listing, its
 * sub-categories' included), keeps the listings it handed out in a cache that updateCacheForListing
 * refreshes, and gives the SQL data set of a listing (its SQL, or all of its database view).
 */
package pt.bratevex.dif.listings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Listing;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingCategory;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;

public class ListingsManager {

    private static final Map<Long, Listing> listings = new ConcurrentHashMap<>();

    /** The configuration ID of this installation. */
    public static String getConfigurationID() {
        return DIFIoCRegistry.get(IConfigurations.class).getGeneralPrefix();
    }

    public static Listing getListingById(Long id) throws DataSetException {
        if (id == null) {
            return null;
        }
        Listing listing = listings.get(id);
        if (listing == null) {
            listing = Listing.getDataSetInstance().get(id.toString());
            if (listing != null) {
                listings.put(id, listing);
            }
        }
        return listing;
    }

    public static void updateCacheForListing(Listing listing) throws DataSetException, InstantiationException, IllegalAccessException {
        listings.put(listing.getId(), listing);
    }

    /** The categories within the given one (the main ones for null). */
    public static List<ListingCategory> getCategoriesForParentCategory(Long parentCategoryID) throws DataSetException {
        return ListingCategory.getDataSetInstance().query().addFilter(parentCategoryID == null
                ? new Filter("parentCategory.id", FilterType.IS_NULL)
                : new Filter("parentCategory.id", FilterType.EQUALS, parentCategoryID.toString())).sortBy("id", SortMode.ASCENDING).asList();
    }

    /** The listings of the category (those without one for null). */
    public static List<Listing> getListingsForCategory(Long categoryID) throws DataSetException {
        return Listing.getDataSetInstance().query().addFilter(categoryID == null
                ? new Filter("listingCategory.id", FilterType.IS_NULL)
                : new Filter("listingCategory.id", FilterType.EQUALS, categoryID.toString())).sortBy("id", SortMode.ASCENDING).asList();
    }

    public static ListingCategory getCategoryById(Long categoryID) throws DataSetException {
        return categoryID == null ? null : ListingCategory.getDataSetInstance().get(categoryID.toString());
    }

    public static ListingCategory getCategory(Long categoryID) throws DataSetException {
        return getCategoryById(categoryID);
    }

    public static boolean isDisabled(Long categoryID) throws DataSetException {
        ListingCategory category = getCategoryById(categoryID);
        return category != null && category.isDisabled();
    }

    public static List<ListingCategory> getMainCategories(boolean includeDisabled, boolean includeEmpty) throws DataSetException {
        List<ListingCategory> result = new ArrayList<>();
        for (ListingCategory category : getCategoriesForParentCategory(null)) {
            if ((includeDisabled || !category.isDisabled()) && (includeEmpty || countListings(category.getId()) > 0)) {
                result.add(category);
            }
        }
        return result;
    }

    public static List<CategoryInfo> getMainCategoriesInfo(boolean includeDisabled, boolean includeEmpty, boolean countListings)
            throws DataSetException {
        List<CategoryInfo> result = new ArrayList<>();
        for (ListingCategory category : getMainCategories(includeDisabled, includeEmpty)) {
            result.add(new CategoryInfo(category, countListings ? countListings(category.getId()) : null));
        }
        return result;
    }

    public static CategoryInfo getCategoryInfo(Long categoryID) throws DataSetException {
        ListingCategory category = getCategoryById(categoryID);
        return category == null ? null : new CategoryInfo(category, countListings(categoryID));
    }

    /** The data set of the listing's SQL (or of all its database view), or null when it has neither. */
    public static SQLDataSet getListingSQLDataSet(Listing listing) {
        if (listing == null || (StringUtils.isBlank(listing.getSql()) && StringUtils.isBlank(listing.getDatabaseView()))) {
            return null;
        }
        return new SQLDataSet(DIFRepositoryFactory.getSession(), StringUtils.nvl(listing.getSql(), "select * from " + listing.getDatabaseView()));
    }

    private static long countListings(Long categoryID) throws DataSetException {
        long count = getListingsForCategory(categoryID).size();
        for (ListingCategory child : getCategoriesForParentCategory(categoryID)) {
            count += countListings(child.getId());
        }
        return count;
    }
}
