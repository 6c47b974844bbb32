/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes through java.util.logging: error is SEVERE, warn is WARNING, debug is FINE.
 */
public class Log {

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class<?> forClass) {
        return new Log(Logger.getLogger(forClass.getName()));
    }

    public void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    public void error(Object message, Throwable e) {
        log(Level.SEVERE, message, e);
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable e) {
        log(Level.WARNING, message, e);
    }

    public void debug(Object message) {
        log(Level.FINE, message, null);
    }

    public void debug(Object message, Throwable e) {
        log(Level.FINE, message, e);
    }

    private void log(Level level, Object message, Throwable e) {
        if (message instanceof Throwable && e == null) {
            e = (Throwable) message;
            message = e.getMessage();
        }
        logger.log(level, String.valueOf(message), e);
    }
}
