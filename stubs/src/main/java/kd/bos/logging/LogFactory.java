/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging; "{}" in a format takes the next argument, and a trailing
 * Throwable argument is logged with its stack trace.
 */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            public void info(String message) {
                logger.log(Level.INFO, message);
            }

            public void info(String format, Object... args) {
                log(Level.INFO, format, args);
            }

            public void warn(String message) {
                logger.log(Level.WARNING, message);
            }

            public void warn(String message, Throwable e) {
                logger.log(Level.WARNING, message, e);
            }

            public void warn(String format, Object... args) {
                log(Level.WARNING, format, args);
            }

            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }

            public void error(String format, Object... args) {
                log(Level.SEVERE, format, args);
            }

            private void log(Level level, String format, Object[] args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int argIndex = 0;
                int at;
                while (args != null && argIndex < args.length && (at = format.indexOf("{}", from)) >= 0) {
                    sb.append(format, from, at).append(args[argIndex++]);
                    from = at + 2;
                }
                sb.append(format.substring(from));
                Object last = args == null || args.length == 0 ? null : args[args.length - 1];
                logger.log(level, sb.toString(), last instanceof Throwable ? (Throwable) last : null);
            }
        };
    }
}
