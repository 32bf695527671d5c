package pt.bratevex.dif.presentation.views.jsp.taglibs;

import pt.bratevex.dif.presentation.views.jsp.objects.WebUIHTMLGenerator;

/**
 * Base of the DIF tags: gives them the generator of the HTML they write.
 */
public abstract class AbstractDIFTag {

    private static WebUIHTMLGenerator webUIHTMLGenerator = new WebUIHTMLGenerator();

    /**
     * @return the generator of the web UI's HTML
     */
    public static WebUIHTMLGenerator getWebUIHTMLGenerator() {
        return webUIHTMLGenerator;
    }
}
