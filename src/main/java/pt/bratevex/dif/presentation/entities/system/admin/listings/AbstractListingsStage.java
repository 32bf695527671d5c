/*
 * Base for the listings stages. It decides which listing category to show, chooses between the
 * category view and the main-categories overview, and builds the tree of subcategories and
 * listings that the view displays. execute validates or defaults categoryID, publishes stage
 * results, and redirects when there is nothing to list. getListingItems then builds the tree from
 * the categoryID that execute left behind. init merges the ListingsAdminStage messages into other
 * subclasses, so they all share the same texts. Subclasses decide through isAdmin whether the user
 * gets the administrator behaviour.
 */
package pt.bratevex.dif.presentation.entities.system.admin.listings;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.INavigationHistory;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.model.data.Listing;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingCategory;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.listings.CategoryInfo;
import pt.bratevex.dif.listings.ListingType;
import pt.bratevex.dif.listings.ListingsManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractListingsStage {

	@Parameter
	protected Long categoryID;

	@Context
	protected IDIFContext context;

	@View(target = "internal/admin/ListingsAdminStage.jsp")
	protected ViewObject defaultView;

	@Inject
	protected IDEMManager demManager;

	@View(target = "internal/admin/ListingsAdminStage.mainCategories.jsp")
	protected ViewObject mainCategoriesView;

	@Inject
	protected IMessageManager messageManager;

	@InjectMessages
	protected Map<String, String> messages;

	/**
	 * Controls the page title, whether a default category is chosen, and the redirect target when
	 * no categories exist.
	 */
	abstract public boolean isAdmin();

	@SuppressWarnings("unchecked")
	private void addCategoryItems(List<TreeItemDefinition> items, Long parentCategoryID) throws DataSetException {

		//Add Categories
		List<ListingCategory> childCategories = ListingsManager.getCategoriesForParentCategory(parentCategoryID);
		if (childCategories != null) {
			for (ListingCategory category : childCategories) {
				TreeItemDefinition categoryItem = new TreeItemDefinition();
				categoryItem.setId("category:" + category.getId());
				categoryItem.setTitle(category.getName());
				List<TreeItemDefinition> childItems = new ArrayList<TreeItemDefinition>();
				addCategoryItems(childItems, category.getId());
				// A category gets a child list only when it has children, so leaf categories carry
				// no empty list.
				if (!childItems.isEmpty()) {
					categoryItem.setItems(childItems);
				}
				items.add(categoryItem);
			}
		}

		//Add Listings
		List<Listing> childListings = ListingsManager.getListingsForCategory(parentCategoryID);
		List<TreeItemDefinition> bottomItems = new ArrayList<TreeItemDefinition>();
		if (childListings != null) {
			// Intermediate nodes are shared across this category's listings and keyed by their
			// cumulative path. For example, "Sales|North|Q1" and "Sales|North|Q2" under category 5
			// create "category_5_Sales" and "category_5_Sales_North" once, and place Q1 and Q2
			// beneath them.
			Map<String, TreeItemDefinition> intermediateNodes = new HashMap<String, TreeItemDefinition>();
			for (Listing listing : childListings) {
				TreeItemDefinition listingItem = new TreeItemDefinition();
				listingItem.setId("listing:" + listing.getId());
				if (listing.getName().contains("|")) {
					String path = listing.getName();
					List<TreeItemDefinition> parentNodesChildList = items;
					String parentID = "category_" + parentCategoryID;
					StringBuilder fullPath = new StringBuilder();
					while (path.contains("|")) {
						String[] parts = path.split("\\|", 2);
						String nodeName = parts[0];
						path = parts[1];
						fullPath.append("_").append(nodeName);
						TreeItemDefinition parentNode = intermediateNodes.get(fullPath.toString());
						if (parentNode == null) {
							parentNode = new TreeItemDefinition();
							parentNode.setId(parentID + fullPath);
							parentNode.setTitle(nodeName);
							parentNodesChildList.add(parentNode);
							intermediateNodes.put(fullPath.toString(), parentNode);
						}
						parentNodesChildList = parentNode.getItems();
					}
					listingItem.setTitle(path);
					parentNodesChildList.add(listingItem);
				} else {
					listingItem.setTitle(listing.getName());
					// Listings without "|" are held back and appended after the categories and
					// nested nodes.
					bottomItems.add(listingItem);
				}

				// The click handler depends on the listing type. For SQL listings, single quotes
				// in the title are escaped so the title stays a valid JavaScript string literal.
				ListingType type = ListingType.fromDBRepresentsation(listing.getType());
				switch (type) {
				case JASPER:
					listingItem.setJSHandler("function(){openJasperReport(" +
						listing.getJasperReportTemplateId()+ ");}");
					break;
				case REPORT_ENGINE:
					listingItem.setJSHandler("function(){openTemplateReport(" +
						listing.getReportTemplateId()+ ");}");
					break;
				case SQL:
					boolean isView = StringUtils.isNotBlank(listing.getDatabaseView());
					if (isView)
						listingItem.setJSHandler("function(){openSQLReport(" +
							listing.getId()+ ",'" + listingItem.getTitle().replace("'", "\\'") + "', false);}");
					else
						listingItem.setJSHandler("function(){openSQLReport(" +
								listing.getId()+ ",'" + listingItem.getTitle().replace("'", "\\'") + "', true);}");
				default:
					break;
				}

				
			}
			items.addAll(bottomItems);
		}

	}

	@Execute
	public ViewObject execute() throws DataSetException {

		// A non-admin gets the titleNotAdmin text as the title.
		if (!isAdmin()) {
			messages.put("title", messages.get("titleNotAdmin"));
		}

		// A disabled or unknown category raises a warning and falls back to the overview path.
		if (categoryID != null && 
				(ListingsManager.isDisabled(categoryID) || ListingsManager.getCategoryById(categoryID) == null)) {
			context.addResultMessage("warn", messages.get("invalidCategory"), messages.get("invalidCategoryDesc"), true);
			categoryID = null;
		}

		if (categoryID == null && isAdmin() && !ListingsManager.getMainCategories(false,false).isEmpty()) {
			// Default to the first main category for administrators
			categoryID = ListingsManager.getMainCategories(false,false).get(0).getId();
		}

		if (categoryID != null) {
			ListingCategory category = ListingsManager.getCategory(categoryID);
			// A category that cannot be loaded also falls back to the overview path.
			if (category == null) {
				categoryID = null;
			} else  {
				// LISTING TITLE setup (main category)
				messages.put("title", messages.get("title") + ": " +category.getName().replace("|", " "));
			}
		}

		if (categoryID == null) {

			List<CategoryInfo> allCategories = ListingsManager.getMainCategoriesInfo(false, true, true);
			context.addStageResult("allmaincategoriesinfo", allCategories);
			
			List<CategoryInfo> mainCategories = ListingsManager.getMainCategoriesInfo(false, false, true);
			context.addStageResult("maincategoriesinfo", mainCategories);

			// With exactly one main category, that category is selected directly, and the category
			// view is shown instead of the overview.
			if (mainCategories.size()==1) {
				categoryID = mainCategories.get(0).getCategory().getId();
				messages.put("title", messages.get("title") + ": " + mainCategories.get(0).getCategory().getName().replace("|", " "));
			} else if (mainCategories.isEmpty()) {
				//REDIRECT to home pages
				if (isAdmin()) {
					// An admin goes to the admin home. Other users go to the home stage if they
					// have no history, otherwise to the last accessed stage. The info message is
					// added after the redirect in every case.
					context.redirectTo("difadminhomestage");
				} else {
					INavigationHistory history = context.getStageInstance().getContext().getSession().getNavigationHistory();
					if (history.getHistoryFirstAccess().isEmpty()) {
						context.redirectTo("difhomestage");
					} else {
						//redirect to the last accessed page
						context.redirectTo(history.getHistoryLastAccessed().get(0).getStageID());
					}
				}
				context.addResultMessage("info", messages.get("noListingsTitle"), 
							(messages.get("noListings")), true, true);
				

			}
		}
		// This also runs when categoryID was just set from a single main category above.
		if (categoryID != null) {
			context.addStageResult("maincategories", ListingsManager.getMainCategoriesInfo(false, false, false));
			CategoryInfo categoryInfo = ListingsManager.getCategoryInfo(categoryID);
			context.addStageResult("categoryInfo", categoryInfo);
			context.addStageResult("categoryBackground", categoryInfo.getCategory().getImagePath());
		}

		// A null category shows the main-categories overview. Any other value shows the listing
		// tree view.
		return categoryID == null ? mainCategoriesView : defaultView;
	}

	public List<TreeItemDefinition> getListingItems() throws DataSetException {
		List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();
		addCategoryItems(items, this.categoryID);
		return items;
	}

	/**
	 * The cast assumes the framework instance of this class is also an IStageInstance. For stages
	 * other than ListingsAdminStage, that stage's messages in the current language are merged in,
	 * and putAll overwrites any keys that are equal.
	 */
	@Init
	protected void init() {
		IStageInstance stageInstance = (IStageInstance)this;
		if (!(stageInstance instanceof ListingsAdminStage)) {
			IStage listingsAdminStage = demManager.getStage(ListingsAdminStage.class.getSimpleName());
			Map<String, String> messagesList = messageManager.getMessageList(Entity.STAGE, listingsAdminStage)
					.getMessages(context.getLanguage());
			this.messages.putAll(messagesList);
		}
	}
}
