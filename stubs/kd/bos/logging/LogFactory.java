// Stand-in for the host platform's LogFactory: gives a Log that writes through slf4j.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.info(message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.warn(message, args);
            }

            @Override
            public void error(String message, Object... args) {
                logger.error(message, args);
            }

            @Override
            public void error(Throwable e) {
                logger.error(String.valueOf(e.getMessage()), e);
            }

            @Override
            public void debug(String message, Object... args) {
                logger.debug(message, args);
            }
        };
    }
}
