/* Stand-in for the framework's AbstractBasicListProcessor: work done on each record of a query's result. */
package pt.bratevex.dif.model.dataset;

public abstract class AbstractBasicListProcessor<T> {

    private int recordCount;

    /** How many records were handed so far, the one being processed included. */
    public int getRecordCount() {
        return recordCount;
    }

    void countRecord() {
        recordCount++;
    }

    public abstract void processBean(T bean);
}
