/*
 * Defines a small workflow that the tests bind through the IoC module under the id reviewTest,
 * together with its one action step. It has three states: Draft, Review and the final state
 * Published. Review has a Publish action whose single item runs PublishStep and then moves the
 * instance to Published. The static failing flag, shared by every test in the JVM, makes that step
 * throw, so tests can watch the instance stay in Review and be retried.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.workflow.AbstractWorkflow;
import pt.bratevex.dif.workflow.IWorkflow;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.actions.IWorkflowAction;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.DIFUserFromGroupProfile;
import pt.bratevex.dif.workflow.definition.StateDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * A workflow for the tests, bound by its module: Draft, then Review, whose automatic action
 * publishes (a step that fails while {@link #failing} is set, then a move to Published).
 */
public class ReviewTestWorkflow extends AbstractWorkflow {

    public static volatile boolean failing;

    public static class Module implements IIoCModule {
        @Override
        public void configure(IoCBinder binder) {
            // reviewTest is the workflow UID the tests pass when they start instances and look up
            // states and actions.
            binder.bind(IWorkflow.class, ReviewTestWorkflow.class).withId("reviewTest");
            binder.bind(IWorkflowAction.class, PublishStep.class).withId("PublishStep");
        }
    }

    public static class PublishStep implements IWorkflowAction {
        public String getName() {
            return "Publish";
        }

        public String getDescription() {
            return null;
        }

        /**
         * The step takes no parameters, and each call returns a new empty map.
         */
        public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
            return new HashMap<>();
        }

        /**
         * Does nothing unless failing is set. The WorkflowException it throws is what the tests
         * see as the failed action "Publish", with this message at the end.
         */
        public void execute(WorkflowAPIInstance instance, WorkflowExecutionContext context, WorkflowActionListItem item) throws WorkflowException {
            if (failing) {
                throw new WorkflowException("publishing is down");
            }
        }
    }

    public WorkflowDefinition defineWorkflow(WorkflowDefinition workflow) throws WorkflowException {
        addUserProfile(DIFUserFromGroupProfile.class, workflow);
        // Draft is the initial state, so a new instance starts there until it is moved to Review.
        workflow.addStateInitial("Draft", "Draft");
        StateDefinition review = workflow.addState("Review", "Review");
        StateDefinition published = workflow.addStateFinal("Published", "Published", true);
        review.addAction("Publish", false).addItem(PublishStep.class, null, null, null, null, null, true);
        // get(0) is the Publish action added on the line above, since Review has no other action.
        // Its item leads to Published, so a successful run ends in the final state.
        review.getActions().get(0).addItemNewState(published);
        return workflow;
    }

    public String getApplicationID() {
        return "difadmin";
    }

    public String getBusinessIDParam() {
        return "id";
    }

    /**
     * The business object only wraps the id string; the test workflow has no real record behind
     * it.
     */
    public IBeanAttributes getBusinessObject(String businessID) {
        return new BeanAttributesWrapperForPojo(businessID);
    }

    public CaseInsensitiveHashMap<Object> getContextParameters(WorkflowAPIInstance query) {
        return new CaseInsensitiveHashMap<Object>();
    }

    public Long getCurrentBusinessVersion() {
        return 1L;
    }

    public String getDescription() {
        return getName();
    }

    public String getDirectAccessURL() {
        return null;
    }

    public List<FlowDescriptor> getFlows() {
        return null;
    }

    public String getName() {
        return "Review (test)";
    }

    public Map<String, AbstractProfileDefinition> getProfileDefinitions() {
        Map<String, AbstractProfileDefinition> profiles = new HashMap<>();
        // The key is the profile class's simple name, DIFUserFromGroupProfile, and it matches the
        // argument given to addUserProfile in defineWorkflow.
        profiles.put(DIFUserFromGroupProfile.class.getSimpleName(), new DIFUserFromGroupProfile("Reviewers", "Administrators"));
        return profiles;
    }

    public List<RuleGroupDescriptor> getRulesGroups() {
        return null;
    }
}
