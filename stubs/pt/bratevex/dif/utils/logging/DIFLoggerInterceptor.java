/* Stand-in for the framework's DIFLoggerInterceptor: reads back the log file that DIFLogger writes (setting DIFLogger.logFile): its tail, and the lines added since the last poll. */
package pt.bratevex.dif.utils.logging;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public final class DIFLoggerInterceptor {

    /** How many of the file's last lines the tail gives. */
    private static final int TAIL_LINES = 500;

    private static final DIFLoggerInterceptor INSTANCE = new DIFLoggerInterceptor();

    /** The file length read up to by the last poll. */
    private long polledLength;

    public static DIFLoggerInterceptor getInstance() {
        return INSTANCE;
    }

    /** The last lines of the log file; later polls give what is written after this. */
    public synchronized List<String> getAllCachedLines() {
        List<String> lines = readFrom(0);
        return lines.size() > TAIL_LINES ? lines.subList(lines.size() - TAIL_LINES, lines.size()) : lines;
    }

    /** The lines written to the log file since the last call of this or getAllCachedLines. */
    public synchronized List<String> getCachedLinesSinceLastPool() {
        return readFrom(polledLength);
    }

    private List<String> readFrom(long offset) {
        String file = ConfigurationsPropertiesImpl.getSetting(DIFLogger.LOG_FILE_SETTING);
        if (file == null || file.isBlank()) {
            return new ArrayList<>();
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long start = offset > length ? 0 : offset;
            byte[] bytes = new byte[(int) (length - start)];
            in.seek(start);
            in.readFully(bytes);
            polledLength = length;
            String text = new String(bytes, StandardCharsets.UTF_8);
            return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\R")));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
