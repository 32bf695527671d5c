/*
 * Builds the site map as a tree of root, provider, application, service and stage items, keeping
 * only stages the current visitor may reach. Providers come from the framework-injected list,
 * access is checked through the session user when logged in or through the authorization manager
 * otherwise, and the root title comes from the injected messages. Branches that end up with no
 * stages are dropped, so the view only sees reachable pages.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IAuthorizationManager;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.ProviderList;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IProvider;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;

@StageDefinition(name = "Site Map", service = "difhomeservice")
@View(target = "internal/SiteMap.jsp")
@DispatcherMode(authenticate = false, authorize = false)
@Callback
public class SiteMap {

    @ProviderList
    protected List<IProvider> providers;

    @Inject
    IAuthorizationManager authorizationManager;

    @Context
    IDIFContext context;

    @InjectMessages
    Map<String, String> messages;

    @SuppressWarnings("deprecation")
    public List<TreeItemDefinition> getPages() {

        List<TreeItemDefinition> pages = new ArrayList<TreeItemDefinition>();
        TreeItemDefinition rootItem = new TreeItemDefinition("root", messages.get("title"));
        TreeItemDefinition providerItem;

        for (IProvider provider : providers) {

            providerItem = new TreeItemDefinition(provider.getID(), provider.getName());
            TreeItemDefinition applicationItem;

            for (IApplication application : provider.getApplications().values()) {

                applicationItem = new TreeItemDefinition(application.getID(), application.getName());
                TreeItemDefinition serviceItem;

                for (IService service : application.getServices().values()) {

                    serviceItem = new TreeItemDefinition(service.getID(), service.getName());
                    TreeItemDefinition stageItem;

                    for (IStage stage : service.getStages().values()) {

                        // A stage is listed only if its callback type is not OFF and it is
                        // accessible: logged-in users are checked against their own access rights,
                        // anonymous visitors against public access. Example: a stage open to the
                        // public but with callback OFF is still left out.
                        if (stage.getCallbackType() != CallbackType.OFF && ((context.getSession().isLogged() && context.getSession().getUser().canAccess(stage)) || (!context.getSession().isLogged() && authorizationManager
                                        .hasAccessPublic(stage).hasAccess()))) {
                                // Prefers the stage's title message in the request language and
                                // falls back to the stage name when no such message exists.
                                String message = stage.getMessageForLanguage(
                                        context.getLanguage(), "title");
                                if (message != null) {
                                    stageItem = new TreeItemDefinition(stage.getID(), message, stage
                                                    .getID());
                                } else {
                                    stageItem = new TreeItemDefinition(stage.getID(), stage
                                                    .getName(), stage.getID());
                                }

                            serviceItem.getItems().add(stageItem);
                        }
                    }

                    // Empty services, applications and providers are pruned at each level, so a
                    // provider whose stages are all filtered out leaves no node behind.
                    if (serviceItem.getItems().size() > 0) {
                        applicationItem.getItems().add(serviceItem);
                    }
                }

                if (applicationItem.getItems().size() > 0) {
                    providerItem.getItems().add(applicationItem);
                }
            }

            if (providerItem.getItems().size() > 0) {
                rootItem.getItems().add(providerItem);
            }
        }

        // A single provider is shown directly under the root
        if (rootItem.getItems().size() == 1) {
            // Example: providers A and B where only A has reachable stages leave one child under
            // root, so root adopts A's applications and the provider level disappears.
            rootItem.setItems(rootItem.getItems().get(0).getItems());
        }

        // The result is always a one-element list holding the root, even when no stage passed the
        // filter and the root has no children.
        pages.add(rootItem);

        return pages;
    }
}
