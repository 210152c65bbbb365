package com.pelratia.bisphoneplus.logger;

/**
 * The String overloads log text only, and the Throwable overloads log the throwable.
 */
public interface Logger {

    void error(String message);

    void warn(String message);

    void info(String message);

    void debug(String message);

    void verbose(String message);

    void error(Throwable throwable);

    void warn(Throwable throwable);

    void info(Throwable throwable);

    void debug(Throwable throwable);

    void verbose(Throwable throwable);

    /**
     * Reports the throwable and prints its stack trace to the standard error stream.
     */
    @Deprecated
    void printStackTrace(Throwable throwable);
}
