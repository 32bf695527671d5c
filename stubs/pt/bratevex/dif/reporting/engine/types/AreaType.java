/* Stand-in for the framework's AreaType: the kinds of area of a report template, with the code the repository stores for each. */
package pt.bratevex.dif.reporting.engine.types;

public enum AreaType {
    HTML("HTML"), FREE_MARKER("FM"), CHART("CHART");

    private final String dbRepresentation;

    AreaType(String dbRepresentation) {
        this.dbRepresentation = dbRepresentation;
    }

    public String getDBRepresentation() {
        return dbRepresentation;
    }
}
