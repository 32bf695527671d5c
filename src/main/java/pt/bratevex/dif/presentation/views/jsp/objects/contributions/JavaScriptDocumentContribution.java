package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * JavaScript that a component adds to its page, once per id.
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

    private String id;

    private final StringBuilder snippets = new StringBuilder();

    private ScriptletScope scope;

    public JavaScriptDocumentContribution(String id) {
        this.id = id;
    }

    public JavaScriptDocumentContribution(ScriptletScope scope, String snippet) {
        this.scope = scope;
        snippets.append(snippet);
    }

    /** Gives the contribution the id that keeps it once in the page. */
    public JavaScriptDocumentContribution setUniqueID(String id) {
        this.id = id;
        return this;
    }

    public void addJavaScriptSnippet(String snippet) {
        snippets.append(snippet);
    }
}
