/*
 * Backs the admin pages that list, grant and revoke access-control entries for one user or one
 * group. The framework fills the annotated fields with managers, messages and request parameters,
 * and the AJAX handlers read userId and groupId to decide whose credentials they act on, with
 * userId checked first. A credential travels as a TYPE:ID string, such as
 * SERVICE:usergroupservice, which the calc fields build and the handlers split back on ':'. The
 * inner calc-field classes turn IEntity or ACLEntry records into grid columns. execute flags the
 * page when the identity cache is not loaded, and isInitialized loads it as a two-step background
 * process tied to the session.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.acl.CredencialEntitiesTreeBuilder;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseTree;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Base class with the shared access control logic for user and group stages
 *
 */
public class AbstractAccessControlStage {

    /**
     * Key passed with the session to GenericServerProcessWorker.getInstance to name the
     * cache-loading process.
     */
    private final String WAIT_FOR_CACHE_INIT_ID = "waitForCacheInitializationID";

    @Inject
    protected IAuthorizationManager     authorizationMan;

    @Context
    protected IDIFContext               context;

    @Inject
    protected IDEMManager               demMan;

    /**
     * The handlers test this and userId only against null, and userId always wins when both are
     * non-null.
     */
    @Parameter(defaultValue="", trusted=true)
    protected String                    groupId;

    @Inject
    protected IIdentityManager          identityMan;

    @InjectMessages
    protected Map<String, String>       messages;

    /**
     * Expected as providerID:appID, split on ':' by getCredentialsForSelection.
     */
    @Parameter
    protected String                    selectedItem;

    /**
     * Passed to CredencialEntitiesTreeBuilder.setShowAll before the credentials tree is built.
     */
    @Parameter(defaultValue="false")
    protected Boolean                   showall;

    @Parameter(defaultValue="", trusted=true)
    protected String                    userId;


    /**
     * Builds the same TYPE:ID form that addCredential splits, from an IEntity row rather than an
     * ACLEntry.
     */
    public class AddCredentialIdCalc extends AbstractCalcField {

        @Override
        public String getOrderByField() { return null; }

        @Override public String getValue(Object record, String calcFieldID) {
            IEntity entity = (IEntity) record;

            // IService is tested first, so an entity matching both types is labelled SERVICE;
            // anything else gets an error string, not an exception.
            if (entity instanceof IService) {
                return "SERVICE:" + entity.getID();
            } else if (entity instanceof IStage) {
                return "STAGE:" + entity.getID();
            }else {
                return "Error: neither stage nor service.";
            }
        }
    }

    /**
     * Supplies the typeCalc column of the addCredentials grid.
     */
    public class AddCredentialTypeCalc extends AbstractCalcField {

        @Override
        public String getOrderByField() { return null; }

        @Override public String getValue(Object record, String calcFieldID) {
            IEntity entity = (IEntity) record;

            if (entity instanceof IService) {
                return "SERVICE";
            } else if (entity instanceof IStage) {
                return "STAGE";
            } else {
                return "Error: neither stage nor service.";
            }
        }
    }

    /**
     * Resolves the name of the application owning an ACLEntry's target by looking the entity up in
     * the DEM manager.
     */
    public class CredentialAppCalc extends AbstractCalcField {

        /**
         * Looked up from the IoC registry when the calc instance is created; this field hides the
         * outer injected demMan.
         */
        IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

        @Override
        public String getOrderByField() { return null; }

        @Override public String getValue(Object record, String calcFieldID) {
            ACLEntry aclEntry = (ACLEntry) record;

            // A service gives its application directly, while a stage reaches it through its
            // service; unknown IDs and other entity types all give the same error text.
            if (aclEntry.getEntityType() == Entity.SERVICE) {
                IService service = demMan.getService(aclEntry.getEntityID());
                if (service != null) {
                    return demMan.getService(aclEntry.getEntityID()).getApplication().getName();
                }
                return "Error: neither a service nor a stage.";
            }
            else if (aclEntry.getEntityType() == Entity.STAGE) {
                IStage stage = demMan.getStage(aclEntry.getEntityID());
                if (stage == null) {
                    return "Error: neither a service nor a stage.";
                } else {
                    return stage.getService().getApplication().getName();
                }

            }

            return "Error: neither a service nor a stage.";
        }
    }

    /**
     * Builds a readable label for an ACLEntry's target, naming the service and, for a stage, the
     * stage as well.
     */
    public class CredentialDescCalc extends AbstractCalcField {

        IDEMManager demMan = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

        @Override
        public String getOrderByField() { return null; }

        @Override
        public String getValue(Object record, String calcFieldID) {
            ACLEntry aclEntry = (ACLEntry) record;

            if (aclEntry.getEntityType() == Entity.SERVICE) {
                IService service = demMan.getService(aclEntry.getEntityID());
                if (service != null) {
                    return "Service: " + demMan.getService(aclEntry.getEntityID()).getName();
                } else {
                    return "Error: neither a service nor stage.";
                }
            }
            else if (aclEntry.getEntityType() == Entity.STAGE) {
                IStage stage = demMan.getStage(aclEntry.getEntityID());
                if (stage != null) {
                    String serviceName = stage.getService().getName();
                    // A stage named Create User in a service named Users gives "Service: Users
                    // [Create User]".
                    return "Service: " + serviceName + " [" + stage.getName() + "]";
                } else {
                    return "Error: neither a service nor stage.";
                }
            }

            return "Error: neither a service nor stage.";
        }
    }

    /**
     * Joins the entry's entity type, in its string form, and its entity ID with ':'.
     */
    public class CredentialIDCalc extends AbstractCalcField {

        @Override public String getOrderByField() { return null; }

        @Override public String getValue(Object record, String calcFieldID) {
            ACLEntry aclEntry = (ACLEntry) record;

            return aclEntry.getEntityType().toString() + ":" + aclEntry.getEntityID();
        }
    }

    /**
     * An entry with no userID gives "true", a user-only entry gives "false", and one with both
     * user and group IDs gives "?".
     */
    public class CredentialReadonlyCalc extends AbstractCalcField {

        @Override public String getOrderByField() { return null; }

        @Override public String getValue(Object record, String calcFieldID) {
            ACLEntry aclEntry = (ACLEntry) record;

            if (aclEntry.getUserID() == null) {
                return "true";
            } else {
                if (aclEntry.getGroupID() == null) {
                    return "false";
                } else {
                    return "?";
                }
            }
        }
    }

    /**
     * Returns the empty string on success or when userId is null; only a user, never a group,
     * receives the new entry.
     */
    @OnAJAX("addCredencial")
    public String addCredential(IDIFContext context) {

        String result = "";

        /*
         * This method only performs the logic when adding a credential to a user, so let's check whether userId is set.
         * If not, nothing is done and an empty result is returned.
         * */
        if (userId != null) {

            try {

                // getting the entity type and entity ID from the "id" request parameter
                String identifier = context.getRequest().getParameter("id").toString();                                                 
                // The "id" parameter must contain ':'; the part before it must name an Entity
                // constant, because Entity.valueOf throws IllegalArgumentException otherwise, and
                // only AuthorizationManagerException is caught here.
                String entityType = identifier.split(":")[0];
                String entityID   = identifier.split(":")[1];
                                
                // creating a new ACLEntry with the information
                ACLEntry newEntry = new ACLEntry();                
                // The entry is explicit rather than default, enabled at once, and bound only to
                // the user.
                newEntry.setDefault(false);
                newEntry.setEnabled(true);
                newEntry.setEntityID(entityID);
                newEntry.setEntityType(Entity.valueOf(entityType));
                newEntry.setUserID(userId);
                authorizationMan.addACLEntry(newEntry);
                
            } catch (AuthorizationManagerException ex) {
                // On failure, the message of the exception's cause becomes the AJAX response
                // instead of the empty string.
                return ex.getCause().getMessage(); 
            }

        }

        return result;

    }

    /**
     * A DELETE revokes the user's credential. Otherwise a set userId takes precedence over groupId.
     * When neither is set, the response is null.
     */
    @OnAJAX("credentials")
    public IJSONResponse credentialsAJAX(IDIFContext context) throws AuthorizationManagerException, IdentityManagerException, ConfigurationException {

        // DELETE is handled before the tree builder is created, so showall plays no part in a
        // revoke.
        if (context.getRequest().getRestAction() == RESTAction.DELETE) {
            return deleteCredentialAJAX(context);
        }

        CredencialEntitiesTreeBuilder builder = new CredencialEntitiesTreeBuilder();

        builder.setShowAll(showall);
        
        if (userId != null) {
        	return new JSONResponseTree(builder.getItemsGrantedToUser(userId, true, true));
        } else {
        	if (groupId != null) {
        		return new JSONResponseTree(builder.getItemsGrantedToGroup(groupId, true, true));
        	} else {
        		return null;
        	}
        }

    }

    /**
     * Revokes the user's credential named by the TYPE:ID "id" parameter; with no userId, nothing
     * is revoked, and a grid bound to the context is returned in both cases.
     */
    private IJSONResponse deleteCredentialAJAX(IDIFContext context) {

        if (userId != null) {

            String credentialID = (String) context.getRequest().getParameter("id");
            String entityType = credentialID.split(":")[0];
            String entityID = credentialID.split(":")[1];

            authorizationMan.revokeAccessFromUser(userId, Entity.valueOf(entityType), entityID);

        }

        return new JSONResponseGrid(context);

    }

    @Execute
    public void execute() {

        // Leaves the mustInitialize flag unset once the cache is loaded, so the view only asks for
        // loading when it is needed.
        if (!IdentityManagerCache.isInitialized()) {
            context.addStageResult("mustInitialize", true);
        }

    }

    /**
     * Builds the tree of all entities that can receive credentials, with no user or group filter.
     */
    public List<TreeItemDefinition> getCredenciaisTreeItems() throws IdentityManagerException {
        return new CredencialEntitiesTreeBuilder().getItems(true, true);
    }
    
    @OnAJAX("addCredentials")
    public IJSONResponse getCredentialsForSelection(IDIFContext context) throws ConfigurationException {

        // Returned as built, without records, when selectedItem or userId is null.
        JSONResponseGrid result = new JSONResponseGrid(context);

        if (selectedItem != null && userId != null) {

            List<IEntity> entities  = new ArrayList<IEntity>();
            String[] fields         = { "id", "name", "typeCalc" };
            // For example, "p1:app1" selects application app1 of provider p1.
            String providerID       = selectedItem.split(":")[0];
            String appID            = selectedItem.split(":")[1];
            IApplication app        = demMan.getProvider(providerID).getApplications().get(appID);

            // Each service is added before its own stages, so the grid lists the whole application
            // as one flat list.
            for (IService s: app.getServices().values()) {
                entities.add(s);

                for (IStage st: s.getStages().values()) {
                    entities.add(st);
                }
            }

            // removing entities to which the user already has access

            List<ACLEntry> acls = authorizationMan.findACLEntriesByUser(userId);

            // Entries the user already holds are dropped by equality with the object the DEM
            // manager returns; IDs it cannot resolve remove nothing.
            for (ACLEntry acl: acls) {

                if (acl.getEntityType() == Entity.SERVICE) {
                    entities.remove(demMan.getService(acl.getEntityID()));
                }

                if (acl.getEntityType() == Entity.STAGE) {
                    entities.remove(demMan.getStage(acl.getEntityID()));
                }

            }
            

            // The id and typeCalc columns come from these calc fields, and name is one of the
            // fields passed to setRecords.
            result.addCalculatedField("typeCalc",new AddCredentialTypeCalc());
            result.addCalculatedField("id", new AddCredentialIdCalc());
            result.setRecords(entities, "id", fields);
            // The total counts the filtered list: 3 services with 2 stages each give 9 entities,
            // and 2 already granted leave 7.
            result.setTotalRecords(entities.size());

        }

        return result;

    }

    /**
     * Loads the groups cache and then the users cache in a background worker tied to the session,
     * and returns its progress or final result.
     */
    @OnAJAX("initializeCache")
    public ServerProcessResult isInitialized(IDIFContext context) {

        // Two progress steps: groups, then users. If either load throws, the trace is printed, the
        // error message is set as the action description and the process is marked failed.
        IServerProcessExecutor executor = new IServerProcessExecutor() {

            @Override
            public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

                try {

                    // Two steps, so setCurrent(1) after groups and setCurrent(2) after users
                    // report half and full progress.
                    worker.setTotal(2);
                    worker.setActionDescription(messages.get("loadingGroups"));
                    
                    IdentityManagerCache.getGroupsCache(false);
                    
                    worker.setCurrent(1);
                    worker.setActionDescription(messages.get("loadingUsers"));
                    
                    IdentityManagerCache.getUsersCache(false);
                    
                    worker.setCurrent(2);
                    worker.setProcessEnded();
                    
                } catch (IdentityManagerException | DataSetException e) {
                    // Either step failing skips the rest, and the exception message replaces the
                    // action description shown to the user.
                    e.printStackTrace();
                    worker.setActionDescription(e.getMessage());
                    worker.setProcessFailed();
                }

            }
        };
        
        // Uses the injected context's session, not the context passed in as a parameter.
        IDIFSession session = this.context.getSession();

        return GenericServerProcessWorker
                .getInstance(executor, session, WAIT_FOR_CACHE_INIT_ID, null, true)
                .getResultAndCleanupAfterFinish();        
        
    }

}
