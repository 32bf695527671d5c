/*
 * Stand-in for the framework's ThemeInstance: a theme's sections, their groups of variables and
 * the variables' values, read from and written back to the theme's JSON configuration:
 * {"sections":[{"name":..,"groups":[{"name":..,"variables":[{"id":..,"type":..,"value":..}]}]}]}.
 */
package pt.bratevex.dif.listeners.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class ThemeInstance {

    private final List<ThemeSection> sections = new ArrayList<>();

    ThemeInstance(String configuration) {
        if (configuration != null && !configuration.isBlank()) {
            JSONArray sectionsJSON = new JSONObject(configuration).optJSONArray("sections");
            for (int i = 0; sectionsJSON != null && i < sectionsJSON.length(); i++) {
                sections.add(new ThemeSection(sectionsJSON.getJSONObject(i)));
            }
        }
    }

    public List<ThemeSection> getSections() {
        return sections;
    }

    /** Lets the session see the images that the theme's background image variables point to. */
    public void authorizeDocuments(IDIFContext context) {
        IDocumentRepositoryManager documents = DIFIoCRegistry.get(IDocumentRepositoryManager.class);
        for (ThemeSection section : sections) {
            for (ThemeVariablesGroup group : section.getGroups()) {
                for (ThemeVariable variable : group.getVariables()) {
                    if (variable.getType().getIsBackgroundImage() && variable.getDocumentID() != null) {
                        documents.authorizeDocumentForCurrentSession(context.getSession(), variable.getDocumentID());
                    }
                }
            }
        }
    }

    public String getConfigurationsInJSON() {
        JSONArray sectionsJSON = new JSONArray();
        for (ThemeSection section : sections) {
            sectionsJSON.put(section.toJSON());
        }
        return new JSONObject().put("sections", sectionsJSON).toString();
    }
}
