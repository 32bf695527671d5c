/*
 * Registers the administration application and, in its init step, starts the platform's background
 * work. It obtains the RGPD and events manager singletons and schedules five jobs with
 * DIFJobsManager: identity cache refresh, log purge, cache invalidation, closing of long-active
 * connections and document repository checks. For the identity, purge and document jobs, an
 * interval above 14400 seconds (four hours) pins the job to a time of day in the early morning.
 * Digital signature setup then runs on its own thread and adds one e-seal token expiry job for
 * each qualifying signature. Outside developer mode, init waits for that thread before returning.
 */
package pt.bratevex.dif.presentation.entities.system;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.security.Group;
import pt.bratevex.dif.dem.annotations.security.Groups;
import pt.bratevex.dif.dem.annotations.security.User;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.documents.jobs.DocumentRepositoryStateCheckJob;
import pt.bratevex.dif.events.impl.EventsManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring.jobs.CloseLongTimeAtiveConnectionsJob;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.DigitalSignatureManager;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign.DigitalSignEsealAccessTokenVerifyExpireDateJob;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.cache.DIFCacheInvalidatorJob;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.TimeOfDay;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.LoggerPurgeJob;
import pt.bratevex.dif.utils.multithreading.IMultiThreadExecutor;
import pt.bratevex.dif.utils.multithreading.ITask;
import pt.bratevex.dif.utils.multithreading.MultiThreadExecuterUtils;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.Chronometer;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The application is registered with id difadmin, a default admin user in the Administrators
 * profile, and access limited to the Administrators group.
 */
@ApplicationDefinition(
	id = "difadmin",
	name = "DIF Administration",
	provider = "dif"
)

@User(
	userName = "admin",
	profile = "Administrators",
	fullName = "DIF Administrator"
)

@Groups({
		@Group(
				groupName = "workflowVirtualUsers", 
				fullName="Workflow Virtual Users"
		),
		@Group(
				groupName = "DocumentValidators",
				fullName = "Document validator"
		)
})

@AccessControl(
	groups = "Administrators"
)
public class DIFAdminApplication {
	
	@Init
	public void init() throws RGPDException, ConfigurationException, DataSetException {
		
		//start rgpd manager
		RGPDManager.getInstance();
		
		IdentityManagerCache identityManagerCache = new IdentityManagerCache();
		// RefreshIdentityCacheJob is an inner class, so it has to be created through an
		// IdentityManagerCache instance.
		IdentityManagerCache.RefreshIdentityCacheJob refreshIdentityCacheJob = identityManagerCache.new RefreshIdentityCacheJob();
		refreshIdentityCacheJob.setRunIntervalInSeconds(DIFGeneralConfigurationParameters.getInstance().getSecondsForIdentityManagerCacheReload());
        
		Long jobSeconds = DIFGeneralConfigurationParameters.getInstance().getSecondsForIdentityManagerCacheReload();
        // Intervals above four hours switch the job to a daily run at 02:00 unless a time of day
        // is already set. For example, a configured 21600 seconds becomes one run every 86400
        // seconds at 02:00, while 3600 keeps the hourly interval.
        if (jobSeconds > 14400L && refreshIdentityCacheJob.getRunTimeOfDay() == null)
        {
        	refreshIdentityCacheJob.setRunTimeOfDay( new TimeOfDay(2, 00) );
        	refreshIdentityCacheJob.setRunIntervalInSeconds(86400L); // should only run every 24h 
        }
        DIFJobsManager.addJob(refreshIdentityCacheJob);
		
        LoggerPurgeJob purgeJob = new LoggerPurgeJob();
        // A missing interval, or one over 14400 seconds, pins the purge to 02:00 when no time of
        // day was set; shorter intervals leave the job interval-based only.
        if((purgeJob.getRunIntervalInSeconds() == null) || (purgeJob.getRunIntervalInSeconds() != null && purgeJob.getRunIntervalInSeconds() > 14400L)) {
			if(purgeJob.getRunTimeOfDay() == null) {
				purgeJob.setRunTimeOfDay(new TimeOfDay(2, 00));
			}
		}
        DIFJobsManager.addJob(purgeJob);
        
        //invalidate caches
        DIFCacheInvalidatorJob invalidatorJob = new DIFCacheInvalidatorJob();
        DIFJobsManager.addJob(invalidatorJob);
        
        CloseLongTimeAtiveConnectionsJob closeLongTimeAtiveConnectionsJob = new CloseLongTimeAtiveConnectionsJob();
        DIFJobsManager.addJob(closeLongTimeAtiveConnectionsJob);
        
        DocumentRepositoryStateCheckJob documentsJob = new DocumentRepositoryStateCheckJob();
        // Same rule as the purge job but at 02:30, so the document check starts half an hour after
        // the 02:00 jobs.
        if((documentsJob.getRunIntervalInSeconds() == null) || (documentsJob.getRunIntervalInSeconds() != null && documentsJob.getRunIntervalInSeconds() > 14400L)) {
			if(documentsJob.getRunTimeOfDay() == null) {
				documentsJob.setRunTimeOfDay(new TimeOfDay(2, 30));
			}
		}
        DIFJobsManager.addJob(documentsJob);
        
        //start events manager
        EventsManager.getInstance();
        
        
        // Signature setup runs on its own thread so that startup in developer mode does not wait
        // for it.
        Thread initDigitalSignature = new Thread() { 
        	public void run() { 
        		try {
        			// The general signature's configuration is loaded first, then each signature
        			// instance is checked as a task on a pool of four threads.
        			IMultiThreadExecutor executor = MultiThreadExecuterUtils.newExecutionPool("digitalSignaturesStart",4);
					IBusinessDigitalSignature digitalSignature = DigitalSignatureManager.getInstance().getSignature("general");
					digitalSignature.getConfigurations();
					for (final IBusinessDigitalSignature impl : DigitalSignatureManager.getInstance().getDigitalSignatureInstances().values()) {
						executor.submitTask(new ITask(){
							public void executeLogic() throws Exception {
								Chronometer crono = new Chronometer();
				        	    	   	crono.start();
									// An expiry check job is added only for ready e-seal
									// signatures whose access token, token expiration and alert
									// email are all non-blank; any other instance is only timed.
									if (impl.getReadyToUse() && impl.getConfigurations().getDigitalSignatureType()!=null 
											&& impl.getConfigurations().getDigitalSignatureType().equals("DigitalSignESeal") 
											&& StringUtils.isNotBlank(impl.getConfigurations().getDigitalSignESealAccessToken()) 
											&& StringUtils.isNotBlank(impl.getConfigurations().getDigitalSignESealAccessTokenExpiration())
											&& StringUtils.isNotBlank(impl.getConfigurations().getDigitalSignESealEmailForAccessTokenExpirationAlert())
											) {
										DigitalSignEsealAccessTokenVerifyExpireDateJob digitalSignEsealAccessTokenVerifyExpireDateJob = new DigitalSignEsealAccessTokenVerifyExpireDateJob();
							        		DIFJobsManager.addJob(digitalSignEsealAccessTokenVerifyExpireDateJob);
									}
									crono.end();
									// In developer mode a check taking 400 ms or more is logged as
									// WARN, otherwise TRACE; e.g. 520 ms gives WARN in developer
									// mode and TRACE otherwise.
									DIFLogger.getLogger().log((DIFStartupConfiguration.getDeveloperMode() && crono.getTimePassedInMilisecs()>=400)?LogLevel.WARN:LogLevel.TRACE,  "IBusinessDigitalSignature #"+impl.getId()+" finished execution in "+crono.getTimePassedAsFormattedString());
							}
						});
					}
					executor.waitForAllThreadsToFinish();
        			
        			
				}
				catch (Exception e) {
					// A failure in signature setup is logged at info level and stays inside this
					// thread, so init does not throw because of it.
					DIFLogger.getLogger().info(e);
				}
        	}
        };
        initDigitalSignature.start();
		// Outside developer mode, init returns only after all expiry jobs are registered; an
		// interrupt while waiting is printed and init carries on.
		if (!DIFStartupConfiguration.getDeveloperMode()) {
			try {
				initDigitalSignature.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

        
	}
	
	
}
