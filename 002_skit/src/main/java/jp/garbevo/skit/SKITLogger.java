/*
 * Configures java.util.logging for the whole JVM from embedded properties text, sending INFO and
 * above to the console and to appended log files; failures are logged as warnings, not thrown.
 */
package jp.garbevo.skit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

class SKITLogger {
    
    static void configure() {
        Logger logger = Logger.getLogger(SKITLogger.class.getName());
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(LOGGING_PROPERTIES.getBytes("UTF-8"));
            // readConfiguration resets the LogManager first, so handlers set up earlier elsewhere
            // are dropped.
            LogManager.getLogManager().readConfiguration(in);
        } catch (IOException ex) {
            logger.log(Level.WARNING, null, ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, null, ex);
            }
        }
    }
    
    /**
     * In the file pattern, %u becomes a number that keeps concurrent writers apart, and limit is
     * the approximate size in bytes at which a file counts as full.
     */
    private static final String LOGGING_PROPERTIES =
        "handlers=java.util.logging.ConsoleHandler, java.util.logging.FileHandler\n" +
        ".level=INFO\n" +
        "java.util.logging.ConsoleHandler.level=INFO\n" +
        "java.util.logging.ConsoleHandler.formatter=java.util.logging.SimpleFormatter\n" +
        "java.util.logging.FileHandler.level=INFO\n" +
        "java.util.logging.FileHandler.pattern=SKITErrorMessage%u.log\n" +
        "java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter\n" +
        "java.util.logging.FileHandler.limit=50000\n" +
        "java.util.logging.FileHandler.append=true";
    
    private SKITLogger() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException();
    }
}
