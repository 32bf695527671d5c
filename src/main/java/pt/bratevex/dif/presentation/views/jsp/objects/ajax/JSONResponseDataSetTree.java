/*
 * Builds a tree from a query over a data set. For each record it walks the levels added by
 * addChildren: at each level it finds or creates the item with the record's id among the current
 * siblings, then descends into that item's children. Records that share ids at the upper levels
 * therefore share a path. The expansion flag and the item processor are applied only when an item
 * is created. Filters and joins change the query, so they must be added before getResponse runs
 * it.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A tree read from a data set: each addChildren level groups the records by an id field (titled
 * by a title field) under the level above it.
 */
public class JSONResponseDataSetTree<T> implements IJSONResponse {

    /** Changes an item of the tree once it is built; idField is the id field of its level. */
    public interface ItemProcessor {
        public void process(String idField, TreeItemDefinition item);
    }

    /**
     * Created once in the constructor and changed in place by addFilter and addJoin.
     */
    private final Query<T> query;
    /**
     * Each entry is {idField, titleField}; list position is the depth in the tree.
     */
    private final List<String[]> levels = new ArrayList<>();
    private ItemProcessor itemProcessor;
    private boolean firstLevelExpanded;

    /**
     * @param distinct unused: items are grouped by id anyway
     */
    public JSONResponseDataSetTree(IDataSet<T> dataSet, boolean distinct) {
        this.query = dataSet.query();
    }

    public void addFilter(Filter filter) {
        query.addFilter(filter);
    }

    public void addJoin(Object relation, JoinType joinType) {
        query.addJoin(relation, joinType);
    }

    public void addChildren(String idField, String titleField) {
        levels.add(new String[] {idField, titleField});
    }

    public void setItemProcessor(ItemProcessor itemProcessor) {
        this.itemProcessor = itemProcessor;
    }

    public void setFirstLevelExpanded(boolean firstLevelExpanded) {
        this.firstLevelExpanded = firstLevelExpanded;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) throws ConfigurationException {
        List<TreeItemDefinition> roots = new ArrayList<>();
        try {
            // With no levels added, every record is read but nothing is added, so the roots stay
            // empty.
            for (T record : query.asList()) {
                IBeanAttributes bean = GridRecords.asBean(record);
                List<TreeItemDefinition> siblings = roots;
                for (int level = 0; level < levels.size(); level++) {
                    String id = bean.getAttributeAsString(levels.get(level)[0]);
                    String title = bean.getAttributeAsString(levels.get(level)[1]);
                    TreeItemDefinition item = null;
                    for (TreeItemDefinition sibling : siblings) {
                        // Comparing via String.valueOf makes null ids match each other as "null",
                        // and numeric ids compare by their text.
                        if (String.valueOf(sibling.getId()).equals(String.valueOf(id))) {
                            item = sibling;
                        }
                    }
                    if (item == null) {
                        // The title comes from the first record with this id; later records with
                        // the same id but another title leave it unchanged.
                        item = new TreeItemDefinition(id, title);
                        item.setExpanded(level == 0 && firstLevelExpanded);
                        if (itemProcessor != null) {
                            itemProcessor.process(levels.get(level)[0], item);
                        }
                        siblings.add(item);
                    }
                    siblings = item.getItems();
                }
            }
        } catch (DataSetException e) {
            // Data set failures are rethrown as ConfigurationException with the original as the
            // cause.
            throw new ConfigurationException(e.getMessage(), e);
        }
        return JSONResponseTree.treeResponse(roots);
    }
}
