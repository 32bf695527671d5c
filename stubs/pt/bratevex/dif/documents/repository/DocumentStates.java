/* Stand-in for the framework's DocumentStates: the life-cycle states of a document in the repository. */
package pt.bratevex.dif.documents.repository;

public enum DocumentStates {
    ACTIVE, EXPIRED, ARCHIVED, DELETED
}
