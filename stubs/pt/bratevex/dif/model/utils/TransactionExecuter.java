/* Stand-in for the framework's TransactionExecuter: a piece of repository work that the repository factory runs in one transaction. */
package pt.bratevex.dif.model.utils;

import pt.bratevex.utils.common.IBeanAttributes;

public interface TransactionExecuter<T> {

    T executeLogic(IBeanAttributes... beans) throws Exception;
}
