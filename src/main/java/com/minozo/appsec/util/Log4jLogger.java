/*
 * Forwards each AppSecLogger call to the log4j Logger fetched once by name in the constructor, at
 * the matching level, with the Throwable when one is given. log4j's own configuration then decides
 * filtering and output.
 */
package com.minozo.appsec.util;

import org.apache.log4j.Logger;

/**
 * The default AppSecLogger: hands every call on to the log4j logger of the same name.
 */
public class Log4jLogger extends AppSecLogger {

    private Logger logger;

    public Log4jLogger(String name) {
        // log4j returns one shared Logger per name, so every Log4jLogger built with the same name
        // writes through the same levels and appenders.
        logger = Logger.getLogger(name);
    }

    public void debug(String msg) {
        logger.debug(msg);
    }

    public void debug(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void info(String msg, Throwable t) {
        logger.info(msg, t);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
