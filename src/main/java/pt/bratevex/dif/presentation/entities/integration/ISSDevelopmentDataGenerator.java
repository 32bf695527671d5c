package pt.bratevex.dif.presentation.entities.integration;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.iss.IProcess;
import pt.bratevex.iss.ISS;
import pt.bratevex.iss.ISSManager;
import pt.bratevex.iss.ProcessResults;
import pt.bratevex.utils.common.Chronometer;

/**
 * This class generates ISS data while in development: it schedules 5000 processes,
 * each process will sleep for a random number of seconds below maxSecs
 * 
 */
public class ISSDevelopmentDataGenerator extends Thread {

	/**
	 * Represents the differentiator among ISS instances running with DIF tests
	 */
	public static final String DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID = "difDevelopmentTestISS";

	/**
	 * Delay between each process scheduling
	 */
	private static final int MILISECS_BETWEEN_EACH_PROCESS_SCHEDULING = 500;

	/**
	 * Total of processes to schedule
	 */
	private static final int TOTAL_PROCESSES_TO_SCHEDULE = 5000;

	private String instanceID;

	/**
	 * Must be positive, because nextInt(maxSecs) throws IllegalArgumentException for zero or
	 * negative bounds.
	 */
	private int maxSecs;

	/**
	 * Represents a DIF Process that will be sheduled and sleep for X seconds
	 * where X is calculated randomly below maxSecs
	 */
	public class ISSDataGeneratorProcess implements IProcess {

		/**
		 * Represents the ISS Instance, used to differentiate between two or more instances running 
		 * at the same time
		 */
		private String instanceID;

		/**
		 * Represents the internal ID of the process
		 */
		private long processInternalID;

		private int maxSecs;
		
		/**
		 * Constructor of the class, receives it's internal process id and the ISS instance
		 * @param instanceID
		 * @param processInternalID
		 * @param maxSecs
		 */
		public ISSDataGeneratorProcess(String instanceID, long processInternalID, int maxSecs) {

			this.instanceID      = instanceID;
			this.processInternalID = processInternalID;
			this.maxSecs = maxSecs;
		}

		/* (non-Javadoc)
		 * @see pt.bratevex.iss.IProcess#execute()
		 */
		@Override
		public ProcessResults execute() {

			// define min time
			int minSecs = 0;

			// define the duration of the process with a random value between the min and the max seconds
			int delay = (minSecs + new Random().nextInt (maxSecs)) * 1000;

			try {
				// The delay is a whole number of seconds times 1000. With maxSecs 10 it is 0 to
				// 9000 ms, never the full 10 s.
				Thread.sleep (delay);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag. The process still logs and returns normal results,
				// even if it slept for less than the delay.
				Thread.currentThread().interrupt();
			}

			// The division is exact because the delay is always a multiple of 1000.
			DIFLogger.getLogger().debug("  » (" + instanceID + ") Process #" + processInternalID + " ran for " + (delay / 1000) + " second(s)");

			return new ProcessResults();
		}
	}

	/**
	 * Thread that delegates a single process to the given ISS
	 * 
	 */
	private class WorkerThread extends Thread {

		/**
		 * Used only as a Runnable handed to the executor; its own start() is never called, so no
		 * extra thread is created.
		 */
		private ISS      iss;
		private IProcess process;

		public WorkerThread (ISS iss, IProcess process) {
			this.iss = iss;
			this.process = process;
		}

		@Override
		public void run() {

			iss.delegate(process);
		}
	}

	/**
	 * Constructor of the class:
	 * Some details about the ISS to be used
	 * @param instanceID
	 * @param maxSecs
	 */
	public ISSDevelopmentDataGenerator (String instanceID, int maxSecs) {

		this.instanceID = instanceID;
		this.maxSecs    = maxSecs;
	}

	@Override
	public void run() {

		// Times the whole run, including the wait for every delegated process to finish, not just
		// the scheduling loop.
		Chronometer crono = new Chronometer();
		crono.start();

		// create a new instance
		ISS iss = ISSManager.getISS (DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID + instanceID);

		// The ISS key is the constant prefix plus instanceID, e.g. difDevelopmentTestISSInstance1,
		// the same key ISSManagerStage fetches before starting this thread.
		DIFLogger.getLogger().info("Starting ISS Develpment Test (" + instanceID + ")");
		DIFLogger.getLogger().info("==============================================================================");
		DIFLogger.getLogger().info("  » Will schedule " + TOTAL_PROCESSES_TO_SCHEDULE + " processes that will run "
		                           + "for 5 to 10 seconds each");
		DIFLogger.getLogger().info("  » Each proccess will be scheduled with a "
                       + MILISECS_BETWEEN_EACH_PROCESS_SCHEDULING + " second(s) delay");

		// At most 10 delegations run at once; the rest queue in the executor.
		ExecutorService executor = Executors.newFixedThreadPool(10);

		// schedule certain tasks for some time
		for (long i = 0; i < TOTAL_PROCESSES_TO_SCHEDULE; i++) {

			// send some proccess to ISS
			WorkerThread worker = new WorkerThread(iss, new ISSDataGeneratorProcess(instanceID, i, maxSecs));
			executor.execute(worker);

			// wait some time (between each schedule)
			try {
				// 5000 schedules at 500 ms each take about 2500 s, roughly 42 minutes.
				Thread.sleep (MILISECS_BETWEEN_EACH_PROCESS_SCHEDULING);
			} catch (InterruptedException ex) {
				// Once the flag is restored, later sleeps throw at once, so the remaining
				// processes are scheduled with no delay.
				Thread.currentThread().interrupt();
			}
		}

		DIFLogger.getLogger().info("==============================================================================");
		DIFLogger.getLogger().info("ISS Develpment Tests(" + instanceID + "): Scheduling complete in " + crono.getTimePassedAsFormattedString());
		DIFLogger.getLogger().info("==============================================================================");

		// shutdown() accepts no new work but lets queued workers finish. The loop below polls
		// every 2 s until all have finished.
		executor.shutdown();
		while (executor.isTerminated() == false) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		crono.end();

		DIFLogger.getLogger().info("==============================================================================");
		DIFLogger.getLogger().info("ISS Develpment Tests: All tests finished executing in "
				                       + crono.getTimePassedAsFormattedString());
		DIFLogger.getLogger().info("==============================================================================");
	}
}
