package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

/**
 * Work done on a record after a grid's REST action changed it.
 */
public interface IJSONResponseAfterRecordChangeTrigger<T> {

    public void doAfterAction(T record);
}
