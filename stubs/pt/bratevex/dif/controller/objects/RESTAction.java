/* Stand-in for the framework's RESTAction: the REST verb of an AJAX request to a grid. */
package pt.bratevex.dif.controller.objects;

public enum RESTAction {
    GET,
    POST,
    PUT,
    DELETE;

    /** True for the verb that adds a record. */
    public boolean isInsert() {
        return this == POST;
    }
}
