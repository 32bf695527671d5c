/*
 * Recurring job that reads an age limit from LoggingConfiguration and walks the list of open
 * connections. Only records whose "conection" attribute holds a DIFDBConnectionProxy are handled.
 * A connection that is already closed is simply untracked. One whose active time has reached the
 * limit is logged with its caller stack trace, rolled back, closed, and then removed from the
 * registry that matches its provider. The run interval also comes from LoggingConfiguration.
 */
package pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring.jobs;

import java.sql.SQLException;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.jdbc.DIFConnectionProxyUtil;
import pt.bratevex.dif.model.jdbc.DIFDBConnectionProxy;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;
import pt.bratevex.utils.common.DateUtils;

public class CloseLongTimeAtiveConnectionsJob extends RecurrentJob {

	private final static long DELETE_CHUNK = 1000;

	public CloseLongTimeAtiveConnectionsJob() {
		super("System (DIF)","Database connections: Close long time active connections");
		setDescription("Will close active connections that have a long time active due to an error.");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean executeEachTime() {

		// The limit is read once here for the comparison; the log messages below fetch it from the
		// configuration again.
		Long closeConnectionAfterTimeMillisecondsActive = LoggingConfiguration.getInstance().getCloseConnectionAfterTimeMillisecondsActive();

		DIFLogger.getLogger().info("Searching for old connections (more than " + DateUtils.getTimePassedAsFormattedString(LoggingConfiguration.getInstance().getCloseConnectionAfterTimeMillisecondsActive(),true,false) + ")...");

		ListDataSet<GenericBeanAttributes> openedConnectionsList = DIFConnectionProxyUtil.getListOpenConnections();

		try {
			for (GenericBeanAttributes genericBeanAttributes : openedConnectionsList.query().asList()) {
				Long timeActiveSinceOpen = (Long)genericBeanAttributes.getAttribute("timeActive");	
				// The key is spelled "conection" here; records without a proxy under that key are
				// skipped.
				if (genericBeanAttributes.getAttribute("conection") instanceof DIFDBConnectionProxy) {
					DIFDBConnectionProxy difdbConnectionProxy = (DIFDBConnectionProxy)genericBeanAttributes.getAttribute("conection");
					boolean removeFromList = false;
					try {
						if (difdbConnectionProxy.isClosed()) {
							removeFromList = true;
						} else {
							// The boundary is inclusive: with a limit of 600000 ms, a connection
							// active for exactly 600000 ms is closed.
							if (timeActiveSinceOpen >= closeConnectionAfterTimeMillisecondsActive) {
								String message = "A connection from database \""+genericBeanAttributes.getAttributeAsString("databaseID")+"\" was opened "+
										DateUtils.getTimePassedAsFormattedString(timeActiveSinceOpen,true,false)+" ago and exceded the age limit of "+
										DateUtils.getTimePassedAsFormattedString(LoggingConfiguration.getInstance().getCloseConnectionAfterTimeMillisecondsActive(),true,false)+
										". The connection will be closed!"+
										"\nCaller was:\n"+genericBeanAttributes.getAttributeAsString("stackTrace");
								DIFLogger.getLogger().info(message);
								getCurrentExecutionLog().setFeedback(message);
								try {
									// Rolling back first discards uncommitted work before closing;
									// a rollback failure is only logged at debug level, and close
									// is still attempted in the finally block.
									difdbConnectionProxy.rollback();
								} catch (Exception e) {
									DIFLogger.getLogger().debug(e);
								} finally {
									try {								
										difdbConnectionProxy.close();
										// Set only after close succeeds, so a connection whose
										// close throws stays tracked and is checked again on the
										// next run.
										removeFromList = true;
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Each provider keeps its own registry; a provider value matching none of the
					// three branches leaves the entry in place.
					if (removeFromList) {
						// remove from open connections lists
						if (genericBeanAttributes.getAttribute("provider").equals(DIFConnectionProxyUtil.PROVIDERS.HIBERNATE.getValue())) {
							DIFConnectionProxyUtil.removeFromOpenedConnectionsForDIFHibernateConnectionProvider(difdbConnectionProxy);
						} else if (genericBeanAttributes.getAttribute("provider").equals(DIFConnectionProxyUtil.PROVIDERS.DATA_SESSION_FACTORY.getValue())) {
							DIFConnectionProxyUtil.removeFromOpenedConnectionsForDatabaseSessionFactory(difdbConnectionProxy);
						} else if (genericBeanAttributes.getAttribute("provider").equals(DIFConnectionProxyUtil.PROVIDERS.OTHER_MODULE_PROVIDER.getValue())) {
							DIFConnectionProxyUtil.removeFromOpenedConnectionsForOtherModules(difdbConnectionProxy);
						}
					}
				}
			}
		} catch (DataSetException e) {
			// A failure to query the list aborts the run as an unchecked exception.
			throw new RuntimeException(e);
		}

		// Every run that does not throw returns true, whether or not any connection was closed.
		return true;
	}

	@Override
	protected Long getDefaultRunIntervalInSeconds() {
		// Interval in seconds, taken from LoggingConfiguration.
		return LoggingConfiguration.getInstance().getCloseLongTimeActiveConnectionsJobInterval();
	}

}
