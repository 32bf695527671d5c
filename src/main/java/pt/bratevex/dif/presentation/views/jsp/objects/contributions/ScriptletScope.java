package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

/**
 * Where in the page a script contribution goes.
 */
public enum ScriptletScope {
    HEAD
}
