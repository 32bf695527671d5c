/* Stand-in for the framework's UnsupportedDataSetFeature: a query feature the data set cannot run. */
package pt.bratevex.dif.model.dataset;

public class UnsupportedDataSetFeature extends DataSetException {

    private static final long serialVersionUID = 1L;

    public UnsupportedDataSetFeature(String message) {
        super(message);
    }
}
