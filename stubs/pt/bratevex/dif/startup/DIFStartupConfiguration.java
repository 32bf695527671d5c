/* Stand-in for the framework's DIFStartupConfiguration: the start modes, read from the settings, and the log level. */
package pt.bratevex.dif.startup;

import java.util.Locale;

import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class DIFStartupConfiguration {

    /** The lowest level the logger writes; until set, the setting DIFStartupConfiguration.logLevel (else dif.log.level), INFO by default. */
    private static LogLevel logLevel;

    public static synchronized LogLevel getLogLevel() {
        if (logLevel == null) {
            String configured = ConfigurationsPropertiesImpl.getSetting("DIFStartupConfiguration.logLevel");
            configured = configured == null ? ConfigurationsPropertiesImpl.getSetting("dif.log.level") : configured;
            try {
                logLevel = configured == null ? LogLevel.INFO : LogLevel.valueOf(configured.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                logLevel = LogLevel.INFO;
            }
        }
        return logLevel;
    }

    public static synchronized void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    private static Boolean mode(String name) {
        return Boolean.valueOf(ConfigurationsPropertiesImpl.getSetting("DIFStartupConfiguration." + name));
    }

    public static Boolean getDeveloperMode() {
        return mode("developerMode");
    }

    /** Production mode: not the developer mode. */
    public static boolean isProductionMode() {
        return !getDeveloperMode();
    }

    public static Boolean getTestingMode() {
        return mode("testingMode");
    }

    public static Boolean getDemoMode() {
        return mode("demoMode");
    }

    /** A machine ID for configurations waiting for the next start to apply; "" or null when none. */
    private static String newMachineIDForConfigurationsToApply;

    /** The UID this server's configuration sets are linked under: the setting, else the host name. */
    public static String getMachineIDForConfigurations() {
        String machineID = ConfigurationsPropertiesImpl.getSetting("DIFStartupConfiguration.machineIDForConfigurations");
        if (machineID == null) {
            try {
                machineID = java.net.InetAddress.getLocalHost().getHostName();
            } catch (java.net.UnknownHostException e) {
                machineID = "localhost";
            }
        }
        return machineID;
    }

    public static synchronized String getNewMachineIDForConfigurationsToApply() {
        return newMachineIDForConfigurationsToApply;
    }

    public static synchronized void setNewMachineIDForConfigurationsToApply(String machineID) {
        newMachineIDForConfigurationsToApply = machineID;
    }

    public static synchronized boolean hasMachineIDNameChangePending() {
        return newMachineIDForConfigurationsToApply != null && !newMachineIDForConfigurationsToApply.isEmpty();
    }

    /** The start configuration lives in memory here (no start file is written), so there is nothing more to save. */
    public static void updateConfig() {
    }
}
