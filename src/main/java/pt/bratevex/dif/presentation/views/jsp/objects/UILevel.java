package pt.bratevex.dif.presentation.views.jsp.objects;

/**
 * The level of user interface that a session gets: plain pages, or the rich client with scripts.
 */
public enum UILevel {
    BASIC,
    RICH_CLIENT
}
