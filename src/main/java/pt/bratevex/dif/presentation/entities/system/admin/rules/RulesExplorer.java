/*
 * Backs an admin page that shows rule groups and flows as a tree and lists the contents of the
 * selected node in a grid. `getItems` builds three top-level branches: execution groups, rule
 * groups and flows. Each node ID carries a prefix that records which branch it came from.
 * `getItemList` reads that prefix from `selectedItem`. From it, the method decides whether to list
 * evaluation rules, execution rules or flow actions. The optional `filter` narrows the tree to the
 * named groups and flows. `NameBlockCalc` and an inline calculated field format the name and
 * description columns.
 */
package pt.bratevex.dif.presentation.entities.system.admin.rules;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConstantValue;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.rules.IFlowManager;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.objects.AbstractMethodDescriptor;
import pt.bratevex.dif.rules.objects.flow.FlowActionDescriptor;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleType;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Rules Explorer", service = "rulesservice")
@View(target = "internal/admin/RulesExplorer.jsp")
@Callback
public class RulesExplorer extends AbstractDIFAdminStage {

    /**
     * Node ID prefixes used by both `getItems` and `getItemList`; the IDs of rule and execution
     * nodes come from the same rule groups and differ only by prefix, so the prefix alone picks
     * the rule type listed.
     */
    private static final String      EXECUTION_GROUP_PREFIX = "execGroup:";
    private static final String      FLOW_PREFIX            = "flow:";
    private static final String      RULE_GROUP_PREFIX      = "ruleGroup:";
    /**
     * Comma-separated IDs, each looked up both as a rule group and as a flow.
     */
    @Parameter
    protected String                 filter;
    @Inject
    protected IFlowManager           flowManager;
    @InjectMessages
    protected Map<String, String>    messages;
    @Inject
    protected IRulesManager          rulesManager;
    /**
     * Tree node ID, that is, a prefix followed by a unique name, that chooses what `getItemList`
     * lists.
     */
    @Parameter
    protected String                 selectedItem;

    /**
     * Recursively builds tree items for the nested flow groups, using camel-case names made
     * readable as labels; a flow with no nested groups gives an empty list.
     */
    private List<TreeItemDefinition> getInnerFlowGroups(FlowDescriptor flowGroup) {

        List<TreeItemDefinition> ruleItems = new ArrayList<TreeItemDefinition>();

        for (FlowDescriptor innerRuleGroup : flowGroup.getFlowGroups()) {
            TreeItemDefinition innerRuleGroupItem = new TreeItemDefinition(FLOW_PREFIX + innerRuleGroup.getUniqueName(),
                    StringUtils.camelCaseToString(innerRuleGroup.getName()));
            innerRuleGroupItem.setItems(getInnerFlowGroups(innerRuleGroup));
            ruleItems.add(innerRuleGroupItem);
        }

        return ruleItems;
    }

    /**
     * Same recursion for nested rule groups; the prefix is passed down so that every descendant
     * stays in the same branch, execution or rule.
     */
    private List<TreeItemDefinition> getInnerRuleGroups(RuleGroupDescriptor ruleGroup, String prefix) {

        List<TreeItemDefinition> ruleItems = new ArrayList<TreeItemDefinition>();

        for (RuleGroupDescriptor innerRuleGroup : ruleGroup.getRuleGroups()) {
            TreeItemDefinition innerRuleGroupItem = new TreeItemDefinition(prefix + innerRuleGroup.getUniqueName(),
                    StringUtils.camelCaseToString(innerRuleGroup.getName()));
            innerRuleGroupItem.setItems(getInnerRuleGroups(innerRuleGroup, prefix));
            ruleItems.add(innerRuleGroupItem);
        }

        return ruleItems;
    }

    @SuppressWarnings("unchecked")
    @OnAJAX("list")
    public IJSONResponse getItemList() throws ConfigurationException {

        JSONResponseGrid response = new JSONResponseGrid(context);
        String[] fields = { "name", "description", "type" };
        // The name column is rendered as HTML by `NameBlockCalc`, which also shows the
        // descriptor's condition rule when there is one.
        response.addCalculatedField("name", new NameBlockCalc());

        if (selectedItem != null && !"".equals(selectedItem)) {

            // Gives the record's description for rules and flow actions, or a single space when it
            // is blank or the record is of another type.
            response.addCalculatedField("descriptionCalc", new AbstractCalcField() {

                @Override
                public String getOrderByField() {

                    return null;
                }

                @Override
                public String getValue(Object record, String calcFieldID) throws ConfigurationException {

                    if (record != null) {
                        if (record instanceof RuleDescriptor) {
                            RuleDescriptor bean = (RuleDescriptor) record;
                            String description = bean.getDescription();
                            if (StringUtils.isNotBlank(description)) {
                                return description;
                            }
                        }
                        else if (record instanceof FlowActionDescriptor) {
                            FlowActionDescriptor bean = (FlowActionDescriptor) record;
                            String description = bean.getDescription();
                            if (StringUtils.isNotBlank(description)) {
                                return description;
                            }
                        }
                    }
                    return " ";
                }
            });

            // The prefixes are distinct, so at most one of this branch and the flow branch below
            // sets records.
            if (selectedItem.startsWith(RULE_GROUP_PREFIX) || selectedItem.startsWith(EXECUTION_GROUP_PREFIX)) {

                boolean isRule = selectedItem.startsWith(RULE_GROUP_PREFIX);
                // Strips the prefix to get the group's unique name; for example "execGroup:orders"
                // gives "orders", and "ruleGroup:orders" gives the same ID.
                String ruleGroupID = isRule ? selectedItem.substring(RULE_GROUP_PREFIX.length()) : selectedItem
                        .substring(EXECUTION_GROUP_PREFIX.length());
                RuleGroupDescriptor ruleGroup = rulesManager.getRuleGroup(ruleGroupID);

                if (ruleGroup != null) {
                    Map<String, String> typeMap = new HashMap<String, String>();
                    // Maps each rule type to its localized label for the type column.
                    typeMap.put(RuleType.EVALUATION.toString(), messages.get("ruleEval"));
                    typeMap.put(RuleType.EXECUTION.toString(), messages.get("ruleExec"));

                    List<RuleDescriptor> rules = ruleGroup.getRules();
                    response.addCalculatedField("type", new Decode("type", typeMap));

                    List<RuleDescriptor> filteredRules = new ArrayList<RuleDescriptor>();
                    for (RuleDescriptor rule : rules) {
                        // A rule-group node lists only evaluation rules, and an execution-group
                        // node lists only execution rules.
                        if ((isRule && rule.getType() == RuleType.EVALUATION) || (!isRule && rule.getType() == RuleType.EXECUTION))
                            filteredRules.add(rule);
                    }
                    // Records are keyed by "name" and expose name, description and type; the
                    // calculated fields registered above override name and type.
                    response.setRecords(filteredRules, "name", fields);
                }
            }
            // For flows, every action is listed, and the type column shows one constant localized
            // label.
            if (selectedItem.startsWith(FLOW_PREFIX)) {
                String flowID = selectedItem.substring(FLOW_PREFIX.length());
                FlowDescriptor flow = flowManager.getFlow(flowID);
                if (flow != null) {
                    List<FlowActionDescriptor> flowActions = flowManager.getFlow(flowID).getActions();
                    response.addCalculatedField("type", new ConstantValue(messages.get("flowAction")));
                    response.setRecords(flowActions, "name", fields);
                }
            }
        }

        return response;
    }

    /**
     * The three branches share the same filter handling: filter IDs that match nothing are dropped
     * silently, and without a filter the root groups and flows are used.
     */
    public List<TreeItemDefinition> getItems() {

        List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();

        String filterIDs[] = new String[0];

        // Splits on commas without trimming, so "a, b" looks up "a" and " b".
        if (StringUtils.isNotBlank(filter)) {
            filterIDs = filter.split(",");
        }

        // Executions
        TreeItemDefinition execsTree = new TreeItemDefinition("executions", messages.get("executions"));

        List<TreeItemDefinition> execItems = new ArrayList<TreeItemDefinition>();
        List<RuleGroupDescriptor> ruleGroups = new ArrayList<RuleGroupDescriptor>();

        // The same IDs are also tried as flows further down, so an ID may produce nodes in the
        // rule branches, in the flow branch, or in neither.
        if (filterIDs.length > 0) {
            for (String ruleGroupID : filterIDs) {
                RuleGroupDescriptor groupDescriptor = rulesManager.getRuleGroup(ruleGroupID);
                if (groupDescriptor != null)
                    ruleGroups.add(groupDescriptor);
            }
        }
        else
            ruleGroups.addAll(rulesManager.getRootRuleGroups());

        for (RuleGroupDescriptor ruleGroup : ruleGroups) {

            // When exactly one ID is given, the matched group's own node is skipped and its child
            // groups become the branch's top level; with zero or several IDs, each group appears
            // as a node of its own.
            if (filterIDs.length != 1) {
                TreeItemDefinition innerRuleGroupExecItem = new TreeItemDefinition(EXECUTION_GROUP_PREFIX
                        + ruleGroup.getUniqueName(), ruleGroup.getName());
                innerRuleGroupExecItem.setItems(getInnerRuleGroups(ruleGroup, EXECUTION_GROUP_PREFIX));
                execItems.add(innerRuleGroupExecItem);
            }
            else {
                execItems.addAll(getInnerRuleGroups(ruleGroup, EXECUTION_GROUP_PREFIX));
            }
        }
        execsTree.setItems(execItems);
        items.add(execsTree);

        // Rules
        TreeItemDefinition rulesTree = new TreeItemDefinition("rules", messages.get("rules"));

        List<TreeItemDefinition> ruleItems = new ArrayList<TreeItemDefinition>();

        // The list of groups resolved for executions is reused here, so both branches hold the
        // same groups and differ only in their ID prefix.
        for (RuleGroupDescriptor ruleGroup : ruleGroups) {
            if (filterIDs.length != 1) {
                TreeItemDefinition innerRuleGroupItem = new TreeItemDefinition(RULE_GROUP_PREFIX + ruleGroup.getUniqueName(),
                        ruleGroup.getName());
                innerRuleGroupItem.setItems(getInnerRuleGroups(ruleGroup, RULE_GROUP_PREFIX));
                ruleItems.add(innerRuleGroupItem);
            }
            else {
                ruleItems.addAll(getInnerRuleGroups(ruleGroup, RULE_GROUP_PREFIX));
            }
        }
        rulesTree.setItems(ruleItems);
        items.add(rulesTree);

        // Flows
        List<FlowDescriptor> flows = new ArrayList<FlowDescriptor>();

        // Each found flow is fetched twice from `flowManager`, and the second result is the one
        // added.
        if (filterIDs.length > 0) {
            for (String flowID : filterIDs) {
                FlowDescriptor flowDescriptor = flowManager.getFlow(flowID);
                if (flowDescriptor != null) {
                    flows.add(flowManager.getFlow(flowID));
                }
            }
        }
        else
            flows.addAll(flowManager.getRootFlowGroups());

        TreeItemDefinition flowsTree = new TreeItemDefinition("flows", messages.get("flows"));
        List<TreeItemDefinition> flowItems = new ArrayList<TreeItemDefinition>();
        for (FlowDescriptor flow : flows) {

            // The single-ID rule applies here as well: a lone flow contributes only its nested
            // flow groups.
            if (filterIDs.length != 1) {
                TreeItemDefinition innerFlowGroupExecItem = new TreeItemDefinition(FLOW_PREFIX + flow.getUniqueName(),
                        flow.getName());
                innerFlowGroupExecItem.setItems(getInnerFlowGroups(flow));
                flowItems.add(innerFlowGroupExecItem);
            }
            else {
                flowItems.addAll(getInnerFlowGroups(flow));
            }
        }

        flowsTree.setItems(flowItems);
        items.add(flowsTree);

        return items;
    }

    /**
     * Inner class, so it reads `messages` from the enclosing stage to label the condition.
     */
    private class NameBlockCalc extends AbstractCalcField {

        @Override
        public String getOrderByField() {

            return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) {

            // Assumes every record is a method descriptor, which holds for the rule and
            // flow-action lists that `getItemList` sets.
            AbstractMethodDescriptor descriptor = (AbstractMethodDescriptor) record;
            StringBuffer buffer = new StringBuffer();

            buffer.append("");
            if (descriptor != null) {
                buffer.append("<b>" + StringUtils.camelCaseToString(descriptor.getName()) + "</b>");
                // The condition line is added only when a condition rule name is present; for
                // example, a rule with a condition gets a second italic line "[" + condition label
                // + ": " + readable condition name + "]".
                if (descriptor.getConditionRuleName() != null) {
                    buffer.append("<br><i>[" + messages.get("condition") + ": "
                            + StringUtils.camelCaseToString(descriptor.getConditionRuleName()) + "]</i>");
                }
            }
            return buffer.toString();
        }

    }
}
