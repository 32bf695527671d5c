package pt.bratevex.dif.presentation.views.jsp.taglibs;

/**
 * A tag rendered inside another DIF tag, in the language of the page.
 */
public abstract class AbstractInnerDIFTag extends AbstractDIFTag {

    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
