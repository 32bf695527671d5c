/* Stand-in for the framework's ITemplateManager: the HTML templates (mails, pages) and their customized content per language. */
package pt.bratevex.dif.dem.managers;

import java.io.IOException;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.HTMLTemplateItem;

public interface ITemplateManager {

    List<HTMLTemplateItem> getTemplateList() throws IOException;

    /** The template's content in the language: its customized one, else its file's. */
    String getTemplateContent(String templateID, String language) throws IOException;

    void saveTemplateContent(String templateID, String language, String content);

    boolean allowTemplateCustomization();

    void refreshCache();
}
