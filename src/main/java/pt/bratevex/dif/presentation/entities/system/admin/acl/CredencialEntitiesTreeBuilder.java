/*
 * Builds a folder tree of items for the DEM providers' applications, services and stages, and for
 * the features attached at each level, optionally limited by the ACL entries that a user or group
 * holds or lacks. Every public getItems variant funnels into the private getItems. That method
 * first fills the ACL caches, then walks the provider hierarchy and buckets each admitted node
 * under a slash-separated folder path through addEntityNode, addFeatures and addItem. It then
 * turns those paths into nested folder items through getOrCreateItem, sorting siblings with the
 * shared comparator and grouping same-titled neighbours. itemsByPath, nodeNames and both ACL
 * caches are instance state reset on each getItems call, so one instance must not build two trees
 * at once.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.features.business.IFeature;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.ActionItemObject;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;

public class CredencialEntitiesTreeBuilder {

    /**
     * Entity IDs taken from ACL entries, grouped by entity type. The constructor pre-seeds an
     * empty list for each of the five types that canAddEntity looks up, so get on those types
     * returns a list even when no entry of that type was loaded.
     */
    private class ACLCacheForEntities extends HashMap<Entity, List<String>> {

        private static final long serialVersionUID = -7206893272272409943L;

        public ACLCacheForEntities() {
            put(Entity.PROVIDER, new ArrayList<String>());
            put(Entity.APPLICATION, new ArrayList<String>());
            put(Entity.SERVICE, new ArrayList<String>());
            put(Entity.STAGE, new ArrayList<String>());
            put(Entity.FEATURE, new ArrayList<String>());
        }

        /**
         * Appends each entry's entity ID to the list for its type. Entries from several calls
         * accumulate, so a user's entries and a group's entries land in one cache; duplicates are
         * kept, which the contains checks tolerate.
         */
        public void putList(List<ACLEntry> newItems) {

            for (ACLEntry entry : newItems) {
                get(entry.getEntityType()).add(entry.getEntityID());
            }
        }
    }

    /**
     * Orders siblings by a key made of an entity-type rank plus the lowercase title, so entity
     * nodes come before folders and items of one rank are alphabetical.
     */
    private static Comparator treeItemComparator = new Comparator<TreeItemDefinition>() {

        @Override
        public int compare(TreeItemDefinition item1, TreeItemDefinition item2) {

            String item1Sort = getSortStringForItem(item1);
            String item2Sort = getSortStringForItem(item2);

            return item1Sort.compareTo(item2Sort);
        }

        // Builds the sort key from the part of the item's ID before the first colon. Example: ID
        // APPLICATION:a1 with title Users gives 1:users, and STAGE:s1 with title List gives
        // 4:list. A folder whose ID is a path such as Academic/Grades has no matching Entity
        // constant and gives 9:grades. A blank ID adds no prefix, leaving only the lowercase
        // title.
        private String getSortStringForItem(TreeItemDefinition item) {

            StringBuilder b = new StringBuilder();

            if (StringUtils.isNotBlank(item.getId())) {
                String entityTypeStr = item.getId().split(":")[0];
                Entity entityType = null;

                // valueOf throws IllegalArgumentException for a prefix that is not an Entity
                // constant; it is swallowed so such items fall into rank 9 below.
                try {
                    entityType = Entity.valueOf(entityTypeStr);
                } catch (IllegalArgumentException e) {
                }

                if (entityType != null) {
                    switch (entityType) {
                        case APPLICATION:
                            b.append("1:");
                            break;
                        case SERVICE:
                            b.append("2:");
                            break;
                        case FEATURE:
                            b.append("3:");
                            break;
                        case STAGE:
                            b.append("4:");
                            break;
                        // PROVIDER and any other type share rank 9 with folders.
                        default:
                            b.append("9:");
                    }
                } else {
                    b.append("9:");
                }
            }

            b.append(item.getTitle().toLowerCase());

            return b.toString();
        }
    };

    private IAuthorizationManager       authorizationManager;
    private IDEMManager                 demManager;
    private List<ActionItemObject>      grantedItemActions    = new ArrayList<ActionItemObject>();
    private IIdentityManager            iIdentityManager;
    /**
     * Leaf items bucketed by folder path, such as Academic/Grades. It is a TreeMap so that a path
     * is visited before its longer descendants when the tree is assembled.
     */
    private SortedMap<String, List<TreeItemDefinition>>       itemsByPath;
    /**
     * Null when no granted filter is requested; otherwise an entity must appear here to be added.
     */
    private ACLCacheForEntities         mustBeGrantedACLs;
    /**
     * Null when no missing filter is requested; otherwise an entity must not appear here to be
     * added.
     */
    private ACLCacheForEntities         mustBeMissingACLs;
    /**
     * Maps an ID path such as p1/a1 to the display name of the entity at that path, so
     * addEntityNode can turn a parentPath of IDs into a path of names.
     */
    private Map<String, String>                               nodeNames;
    private List<ActionItemObject>      notGrantedItemActions = new ArrayList<ActionItemObject>();
    private boolean                     showAll;

    /**
     * Resolves the three managers from the IoC registry at construction, so the implementations
     * registered at that moment are the ones every later getItems call uses.
     */
    public CredencialEntitiesTreeBuilder() {

        demManager = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
        iIdentityManager = (IIdentityManager) DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
        authorizationManager = (IAuthorizationManager) DIFIoCRegistry.getRegistry().getImplementation(
                IAuthorizationManager.class);
    }

    /**
     * Files one application, service or stage under a folder path once the ACL filter admits it. A
     * business node name overrides both path and title: Academic/Grades/Final gives path
     * Academic/Grades and title Final, while a name without a slash lands in General. Without one,
     * the title stays the entity name and the path is parentPath with each ID prefix replaced by
     * its display name.
     */
    private void addEntityNode(Entity entityType, IEntity entity, String parentPath) {

        if (canAddEntity(entityType, entity.getID())) {
            String path;
            String title = entity.getName();
            boolean isVisible = true;

            if (StringUtils.isNotBlank(entity.getBusinessNodeName())) {
                int lastSeparatorPosition = entity.getBusinessNodeName().lastIndexOf('/');

                if (lastSeparatorPosition == -1) {
                    path = "General";
                    title = entity.getBusinessNodeName();
                } else {
                    path = entity.getBusinessNodeName().substring(0, lastSeparatorPosition).trim();
                    title = entity.getBusinessNodeName().substring(lastSeparatorPosition + 1).trim();
                }

                // The description is appended only when it differs from the title ignoring case,
                // giving for example Final | Final exam.
                if (StringUtils.isNotBlank(entity.getBusinessNodeDescription())
                    && !entity.getBusinessNodeDescription().equalsIgnoreCase(title)) {
                    title += " | " + entity.getBusinessNodeDescription();
                }

                // Only entities with a business node name can be hidden; the rest are always
                // shown.
                isVisible = entity.isBusinessNodeVisible();
            } else {
                // Example: parentPath p1/a1 looks up p1 and then p1/a1. Those names must already
                // be in nodeNames, which getItems ensures by recording each level's name before
                // descending into it.
                ArrayList<String> pathParts = new ArrayList<String>();
                String[] parts = parentPath.split("/");
                String incrementalPath = null;

                for (String part : parts) {

                    if (incrementalPath == null) {
                        incrementalPath = part;
                    } else {
                        incrementalPath += "/" + part;
                    }

                    pathParts.add(nodeNames.get(incrementalPath));
                }

                path = CollectionUtils.listToSeparatedString(pathParts, "/");
            }

            if (isVisible) {

                // Stage titles embed markup carrying the stage ID, so two stages with the same
                // name but different IDs get different titles and are not grouped together in
                // getItems.
                if (entityType == Entity.STAGE) {
                    title += "&nbsp;<span class=\"gray font80\">(" + entity.getID() + ")</span>";
                }

                TreeItemDefinition item = new TreeItemDefinition();
                // The TYPE:ID form is what the comparator parses back to rank the item.
                item.setId(entityType.name() + ":" + entity.getID());
                item.setTitle(title);
                item.setCssClass("treeNode" + entityType.name());
                addItem(path, item);
            }
        }
    }

    /**
     * Features are placed by their own name only, split at the last slash like business node
     * names, with General as the folder when there is no slash. Where a feature hangs in the
     * provider hierarchy does not affect its path.
     */
    private void addFeatures(List<IFeature> features) {

        for (IFeature feature : features) {

            if (canAddEntity(Entity.FEATURE, feature.getUniqueID())) {
                String path;
                String title;

                int lastSeparatorPosition = feature.getName().lastIndexOf('/');

                if (lastSeparatorPosition == -1) {
                    path = "General";
                    title = feature.getName();
                } else {
                    path = feature.getName().substring(0, lastSeparatorPosition).trim();
                    title = feature.getName().substring(lastSeparatorPosition + 1).trim();
                }

                TreeItemDefinition item = new TreeItemDefinition();
                item.setId(Entity.FEATURE.name() + ":" + feature.getUniqueID());
                item.setTitle(title);
                item.setCssClass("treeNode" + Entity.FEATURE.name());
                addItem(path, item);
            }
        }
    }

    /**
     * Returns this so several actions can be chained.
     */
    public CredencialEntitiesTreeBuilder addGrantedItemAction(ActionItemObject actionItem) {

        this.grantedItemActions.add(actionItem);
        return this;
    }

    /**
     * Creates the bucket for a path on first use; items keep insertion order until getItems sorts
     * them.
     */
    private void addItem(String path, TreeItemDefinition item) {

        List<TreeItemDefinition> pathItems = itemsByPath.get(path);

        if (pathItems == null) {
            pathItems = new ArrayList<TreeItemDefinition>();
            itemsByPath.put(path, pathItems);
        }

        pathItems.add(item);
    }

    public CredencialEntitiesTreeBuilder addNotGrantedItemAction(ActionItemObject actionItem) {

        this.notGrantedItemActions.add(actionItem);
        return this;
    }

    /**
     * Both filters must pass. With neither cache set, every entity passes; with both set, an
     * entity must be granted yet absent from the missing set. Example: granted IDs a1 and a2 with
     * missing ID a2 admit only a1.
     */
    private boolean canAddEntity(Entity entityType, String entityID) {

        boolean canAdd = true;

        if (mustBeGrantedACLs != null) {
            canAdd = canAdd && mustBeGrantedACLs.get(entityType).contains(entityID);
        }

        if (mustBeMissingACLs != null) {
            canAdd = canAdd && !mustBeMissingACLs.get(entityType).contains(entityID);
        }

        return canAdd;
    }

    public List<TreeItemDefinition> getItems(boolean includeDEMEntities, boolean includeFeatures)
                                                                                                 throws IdentityManagerException {

        // Passing null for all four principals leaves both ACL caches null, so nothing is
        // filtered.
        return getItems(includeDEMEntities, includeFeatures, null, null, null, null);
    }

    /**
     * The granted user and group are merged into one cache and the missing user and group into
     * another. An entity granted to either the user or the group therefore passes the granted
     * filter.
     */
    private List<TreeItemDefinition> getItems(boolean includeDEMEntities,
                                              boolean includeFeatures,
                                              String grantedToUser,
                                              String grantedToGroup,
                                              String missingFromUser,
                                              String missingFromGroup) throws IdentityManagerException {

        // Reset on every call so items from an earlier tree never leak into this one.
        itemsByPath = new TreeMap<String, List<TreeItemDefinition>>();
        nodeNames = new HashMap<String, String>();
        boolean validateGranted = StringUtils.isNotBlank(grantedToUser) || StringUtils.isNotBlank(grantedToGroup);
        boolean validateMissing = StringUtils.isNotBlank(missingFromUser) || StringUtils.isNotBlank(missingFromGroup);

        mustBeGrantedACLs = null;
        mustBeMissingACLs = null;

        if (validateGranted) {
            mustBeGrantedACLs = new ACLCacheForEntities();

            if (StringUtils.isNotBlank(grantedToUser)) {
                mustBeGrantedACLs.putList(authorizationManager.findACLEntriesByUser(grantedToUser));
            }

            if (StringUtils.isNotBlank(grantedToGroup)) {
                mustBeGrantedACLs.putList(authorizationManager.findACLEntriesByGroup(grantedToGroup));
            }
        }

        if (validateMissing) {
            mustBeMissingACLs = new ACLCacheForEntities();

            if (StringUtils.isNotBlank(missingFromUser)) {
                mustBeMissingACLs.putList(authorizationManager.findACLEntriesByUser(missingFromUser));
            }

            if (StringUtils.isNotBlank(missingFromGroup)) {
                mustBeMissingACLs.putList(authorizationManager.findACLEntriesByGroup(missingFromGroup));
            }
        }

        // Each level's name is recorded in nodeNames before its children are added, because
        // addEntityNode resolves a child's parentPath through those names. Providers themselves
        // never become nodes; they only name paths.
        for (IProvider provider : demManager.getProviders().values()) {
            String providerPath = provider.getID();
            nodeNames.put(providerPath, provider.getName());

            if (includeFeatures) {

                if (provider.getFeatures() != null) {
                    addFeatures(provider.getFeatures());
                }
            }

            for (IApplication application : provider.getApplications().values()) {
                String applicationPath = providerPath + "/" + application.getID();
                nodeNames.put(applicationPath, application.getName());

                if (includeDEMEntities) {
                    addEntityNode(Entity.APPLICATION, application, providerPath);
                }

                if (includeFeatures) {

                    if (application.getFeatures() != null) {
                        addFeatures(application.getFeatures());
                    }
                }

                for (IService service : application.getServices().values()) {
                    String servicePath = applicationPath + "/" + service.getID();
                    nodeNames.put(servicePath, service.getName());

                    if (includeDEMEntities) {
                        addEntityNode(Entity.SERVICE, service, applicationPath);
                    }

                    if (includeFeatures) {

                        if (service.getFeatures() != null) {
                            addFeatures(service.getFeatures());
                        }
                    }

                    for (IStage stage : service.getStages().values()) {

                        if (includeDEMEntities) {
                            addEntityNode(Entity.STAGE, stage, servicePath);
                        }

                        if (includeFeatures) {

                            if (stage.getFeatures() != null) {
                                addFeatures(stage.getFeatures());
                            }
                        }
                    }
                }
            }
        }

        // Root folders, kept sorted by getOrCreateItem as they are created.
        List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();

        // Cache for fast insertion and retrieval
        Map<String, TreeItemDefinition> itemIndexCache = new HashMap<String, TreeItemDefinition>();

        // The TreeMap yields Academic before Academic/Grades, so a folder's own items are grouped
        // and set before its subfolders are created. The previous level therefore already holds
        // its grouped children when the step below inspects them.
        for (Map.Entry<String, List<TreeItemDefinition>> entry : itemsByPath.entrySet()) {
            // Creates the folder and any missing ancestors, attaching it under its parent.
            TreeItemDefinition parentItem = getOrCreateItem(items, itemIndexCache, entry.getKey());

            List<TreeItemDefinition> subItems = entry.getValue();
            List<TreeItemDefinition> parsedSubItems = new ArrayList<TreeItemDefinition>();

            Collections.sort(subItems, treeItemComparator);

            int lastIndexOfSeparator = entry.getKey().lastIndexOf('/');
            // Null for a root path, which has no previous level to take items from.
            String previousLevelKey = lastIndexOfSeparator == -1 ? null : entry.getKey().substring(0, lastIndexOfSeparator);

            // Moves entity nodes of the previous level that share this folder's title into this folder
            TreeItemDefinition previousLevelParentItem = previousLevelKey == null ? null : getOrCreateItem(items,
                itemIndexCache, previousLevelKey);

            if (previousLevelParentItem != null && previousLevelParentItem.getItems() != null) {
                // Iterates a copy because matching items are removed from the live list inside the
                // loop.
                ArrayList<TreeItemDefinition> previousLevelChildItems = new ArrayList<TreeItemDefinition>(
                    previousLevelParentItem.getItems());

                for (TreeItemDefinition previousLevelChildItem : previousLevelChildItems) {

                    // Example: folder Academic holds an application titled Grades, and the
                    // subfolder Academic/Grades has the same title, so the application moves into
                    // the subfolder. The subfolder itself is excluded by the identity check.
                    if (previousLevelChildItem != parentItem
                        && previousLevelChildItem.getTitle().equalsIgnoreCase(parentItem.getTitle())) {
                        subItems.add(0, previousLevelChildItem);
                        // Re-sorted after each insertion so the grouping below sees same-titled
                        // items side by side.
                        Collections.sort(subItems, treeItemComparator);
                        previousLevelParentItem.getItems().remove(previousLevelChildItem);
                    }

                }
            }

            TreeItemDefinition previousNode = null;
            TreeItemDefinition previousNodeFolder = null;

            // The extra pass after the last item, kept alive by previousNode being set, flushes
            // the pending node. Example: titles List, List, View create a folder List holding both
            // List items, then add View alone. The folder is inserted where the first duplicate
            // was found, which keeps the sorted order.
            for (int subNodeIndex = 0; subNodeIndex < subItems.size() || previousNode != null; ++subNodeIndex) {
                boolean noMoreNodes = subNodeIndex >= subItems.size();
                TreeItemDefinition currentNode = noMoreNodes ? null : subItems.get(subNodeIndex);

                if (noMoreNodes) {

                    if (previousNode != null && previousNodeFolder == null) {
                        parsedSubItems.add(previousNode);
                    } else if (previousNode != null) {
                        previousNodeFolder.getItems().add(previousNode);
                    }

                    break;
                }

                if (previousNode != null) {

                    // Consecutive nodes with the same title are grouped under a common folder node
                    if (currentNode.getTitle().equalsIgnoreCase(previousNode.getTitle())) {
                        if (previousNodeFolder == null) {
                            previousNodeFolder = new TreeItemDefinition();
                            // The ID includes the path so folders with the same title in different
                            // paths stay distinct; it has no Entity prefix, so the comparator
                            // ranks it 9.
                            previousNodeFolder.setId("NodeID:" + entry.getKey() + ":" + currentNode.getTitle());
                            previousNodeFolder.setTitle(currentNode.getTitle());
                            previousNodeFolder.setItems(new ArrayList<TreeItemDefinition>());
                            parsedSubItems.add(previousNodeFolder);
                        }

                        previousNodeFolder.getItems().add(previousNode);
                    } else {

                        // A differing title closes an open group. The previous node is that
                        // group's last member, so it goes into the folder rather than the level.
                        if (previousNodeFolder != null) {
                            previousNodeFolder.getItems().add(previousNode);
                            previousNodeFolder = null;
                        } else {
                            parsedSubItems.add(previousNode);
                        }
                    }
                }

                previousNode = currentNode;
            }

            // Replaces the folder's children with the grouped list.
            parentItem.setItems(parsedSubItems);
        }

        TreeItemDefinition difNode = null;
        List<TreeItemDefinition> sortedMainItems = new ArrayList<TreeItemDefinition>();

        // A root titled DIF, compared ignoring case, is moved after all other roots, which keep
        // their comparator order.
        for (TreeItemDefinition mainItem : items) {

            if (mainItem.getTitle().equalsIgnoreCase("DIF")) {
                difNode = mainItem;
            } else {
                sortedMainItems.add(mainItem);
            }
        }

        if (difNode != null) {
            sortedMainItems.add(difNode);
        }

        return sortedMainItems;
    }

    public List<TreeItemDefinition> getItemsGrantedToGroup(String groupID,
                                                           boolean includeDEMEntities,
                                                           boolean includeFeatures) throws IdentityManagerException {

        // Keeps only entities whose ID appears in the group's ACL entries.
        return getItems(includeDEMEntities, includeFeatures, null, groupID, null, null);
    }

    public List<TreeItemDefinition> getItemsGrantedToUser(String userID,
                                                          boolean includeDEMEntities,
                                                          boolean includeFeatures) throws IdentityManagerException {

        return getItems(includeDEMEntities, includeFeatures, userID, null, null, null);
    }

    public List<TreeItemDefinition> getItemsMissingFromGroup(String groupID,
                                                             boolean includeDEMEntities,
                                                             boolean includeFeatures) throws IdentityManagerException {

        // Keeps only entities whose ID is absent from the group's ACL entries.
        return getItems(includeDEMEntities, includeFeatures, null, null, null, groupID);
    }

    public List<TreeItemDefinition> getItemsMissingFromUser(String userID,
                                                            boolean includeDEMEntities,
                                                            boolean includeFeatures) throws IdentityManagerException {

        return getItems(includeDEMEntities, includeFeatures, null, null, userID, null);
    }

    /**
     * Returns the folder for a slash path, creating it and, recursively, any missing ancestors.
     * Example: Academic/Grades with an empty cache first creates root Academic, then adds Grades
     * with ID Academic/Grades beneath it. Each folder's ID is its full path and its title is the
     * last segment. The cache is keyed by the path as given, so repeated calls with the same key
     * return the same instance.
     */
    private TreeItemDefinition getOrCreateItem(List<TreeItemDefinition> items, Map<String, TreeItemDefinition> itemIndexCache,
                                               String key) {

        TreeItemDefinition item = itemIndexCache.get(key);

        if (item == null) {
            TreeItemDefinition newItem = new TreeItemDefinition();
            newItem.setId(key);

            int lastIndexOfSeparator = key.lastIndexOf('/');

            if (lastIndexOfSeparator == -1) {
                newItem.setTitle(key);
                items.add(newItem);
                // Roots and children are re-sorted after each insertion so their order always
                // follows the comparator.
                Collections.sort(items, treeItemComparator);
            } else {
                String parentPath = key.substring(0, lastIndexOfSeparator).trim();
                newItem.setTitle(key.substring(lastIndexOfSeparator + 1).trim());

                TreeItemDefinition parentNode = getOrCreateItem(items, itemIndexCache, parentPath);

                if (parentNode.getItems() == null) {
                    parentNode.setItems(new ArrayList<TreeItemDefinition>());
                }

                parentNode.getItems().add(newItem);
                Collections.sort(parentNode.getItems(), treeItemComparator);
            }

            itemIndexCache.put(key, newItem);
            item = newItem;
        }

        return item;
    }

    public boolean isShowAll() {

        return showAll;
    }

    public void setShowAll(boolean showAll) {

        this.showAll = showAll;
    }

}
