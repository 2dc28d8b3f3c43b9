/*
 * Defines a four-level logging interface and a static factory for it. The factory builds the class
 * named by a system property through its public String constructor, and falls back to Log4jLogger
 * when the property is unset or construction fails.
 */
package com.minozo.appsec.util;

import java.lang.reflect.Constructor;

public abstract class AppSecLogger {
    static public final transient String RCS_ID = 
        "$Id:$";
    static public final String userDefLogger = "com.minozo.appsec.util.logger";

    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    private static String altLogClassName = System.getProperty(userDefLogger);


    public abstract void debug(String msg);

    public abstract void debug(String msg, Throwable t);

    public abstract void info(String msg);

    public abstract void info(String msg, Throwable t);

    public abstract void warn(String msg);

    public abstract void warn(String msg, Throwable t);

    public abstract void error(String msg);

    public abstract void error(String msg, Throwable t);


    /**
     * The logger name is the class's fully qualified name.
     */
    static public AppSecLogger getLogger(Class cls) {
        return getLogger(cls.getName());
    }

    static public AppSecLogger getLogger(String name) {
        AppSecLogger logger = null;

        if (altLogClassName != null) {
            try {
                Class cls = Class.forName(altLogClassName);
                Constructor ct = cls.getConstructor(String.class);
                logger = (AppSecLogger) ct.newInstance(name);
            } catch (Throwable ex) {
                System.err.println(ex);
            }
        }
        if (logger == null) {
            // use default logger
            logger = new Log4jLogger(name);
        }
        return logger;
    }
}
