package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * An action offered on an item of a tree (granted or not granted rights).
 */
public class ActionItemObject {
}
