/*
 * Stand-in for the framework's ISS: runs the processes handed to it in the callers' threads, at
 * most maxActiveWorkers at once (the others wait), and keeps their execution statistics. Its
 * settings start from the configuration node "ISS/<id>" of the configurations store (defaults
 * where none) and are written back there by persistConfiguration.
 */
package pt.bratevex.iss;

import java.util.Properties;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public class ISS {

    static final String CONFIG_ID = "ISS";

    private final ExecutionTimeStats executionTimeStats = new ExecutionTimeStats();
    private int maxActiveWorkers = 10;
    private long maximumExecutionTime = 60000;
    private int maximumThreshold = 100;
    private long minimumExecutionTime = 1000;
    private int minimumThreshold = 1;
    private int running;
    private int waiting;

    ISS(String id) {
        try {
            Properties stored = DIFIoCRegistry.get(IConfigurations.class).readConfiguration(CONFIG_ID, id);
            maxActiveWorkers = Integer.parseInt(stored.getProperty("maxActiveWorkers", String.valueOf(maxActiveWorkers)));
            maximumExecutionTime = Long.parseLong(stored.getProperty("maximumExecutionTime", String.valueOf(maximumExecutionTime)));
            maximumThreshold = Integer.parseInt(stored.getProperty("maximumThreshold", String.valueOf(maximumThreshold)));
            minimumExecutionTime = Long.parseLong(stored.getProperty("minimumExecutionTime", String.valueOf(minimumExecutionTime)));
            minimumThreshold = Integer.parseInt(stored.getProperty("minimumThreshold", String.valueOf(minimumThreshold)));
        } catch (ConfigurationException e) {
            throw new IllegalStateException("Cannot read the configuration of ISS " + id, e);
        }
    }

    /** Runs the process once fewer than maxActiveWorkers run, and counts its execution. */
    public ProcessResults delegate(IProcess process) {
        synchronized (this) {
            waiting++;
            try {
                while (running >= maxActiveWorkers) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                waiting--;
                return null;
            }
            waiting--;
            running++;
        }
        long start = System.currentTimeMillis();
        try {
            return process.execute();
        } finally {
            synchronized (this) {
                running--;
                notifyAll();
                executionTimeStats.record(System.currentTimeMillis() - start, waiting);
            }
        }
    }

    public ExecutionTimeStats getExecutionTimeStats() {
        return executionTimeStats;
    }

    public synchronized int getWaitingProcessesCount() {
        return waiting;
    }

    /** The processes running now. */
    public synchronized int getNumberOfRequestsInSynchronousService() {
        return running;
    }

    public synchronized int getMaxActiveWorkers() {
        return maxActiveWorkers;
    }

    /** Sets how many processes may run at once. */
    public synchronized void setAsynchronicityThreshold(int maxActiveWorkers) {
        this.maxActiveWorkers = maxActiveWorkers;
        notifyAll();
    }

    public synchronized long getMaximumExecutionTime() {
        return maximumExecutionTime;
    }

    public synchronized void setMaximumExecutionTime(long maximumExecutionTime) {
        this.maximumExecutionTime = maximumExecutionTime;
    }

    public synchronized int getMaximumThreshold() {
        return maximumThreshold;
    }

    public synchronized void setMaximumThreshold(int maximumThreshold) {
        this.maximumThreshold = maximumThreshold;
    }

    public synchronized long getMinimumExecutionTime() {
        return minimumExecutionTime;
    }

    public synchronized void setMinimumExecutionTime(long minimumExecutionTime) {
        this.minimumExecutionTime = minimumExecutionTime;
    }

    public synchronized int getMinimumThreshold() {
        return minimumThreshold;
    }

    public synchronized void setMinimumThreshold(int minimumThreshold) {
        this.minimumThreshold = minimumThreshold;
    }

    /** Writes the settings to the configuration node "ISS/<id>". */
    public synchronized void persistConfiguration(String id) throws ConfigurationException {
        Properties properties = new Properties();
        properties.setProperty("maxActiveWorkers", String.valueOf(maxActiveWorkers));
        properties.setProperty("maximumExecutionTime", String.valueOf(maximumExecutionTime));
        properties.setProperty("maximumThreshold", String.valueOf(maximumThreshold));
        properties.setProperty("minimumExecutionTime", String.valueOf(minimumExecutionTime));
        properties.setProperty("minimumThreshold", String.valueOf(minimumThreshold));
        DIFIoCRegistry.get(IConfigurations.class).writeConfiguration(CONFIG_ID, id, properties);
    }
}
