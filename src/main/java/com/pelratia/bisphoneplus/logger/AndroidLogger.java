/*
 * Writes log lines to Android's Log, tagging each with the calling class's simple name cut at any
 * '$' and appending the caller's method, file and line. Each Log call is guarded by a level
 * threshold: above 0 for error, then 2, 3, 4 and 5 for warn, info, debug and verbose. The stack
 * lookup runs only after that check passes. Error and warn throwables, and printStackTrace, also
 * go to Crashlytics before the level check.
 */
package com.pelratia.bisphoneplus.logger;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class AndroidLogger implements Logger {

    // 0 disables logging; higher values enable more detailed output
    private int level = 0;

    @Override
    public void error(String message) {
        // Error needs any positive level, and each lower-priority method demands one step more.
        if (level > 0) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.e(tag, message + formatLocation(caller));
        }
    }

    @Override
    public void warn(String message) {
        if (level >= 2) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.w(tag, message + formatLocation(caller));
        }
    }

    @Override
    public void info(String message) {
        if (level >= 3) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.i(tag, message + formatLocation(caller));
        }
    }

    @Override
    public void debug(String message) {
        if (level >= 4) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.d(tag, message + formatLocation(caller));
        }
    }

    @Override
    public void verbose(String message) {
        if (level >= 5) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.v(tag, message + formatLocation(caller));
        }
    }

    /**
     * Sent to Crashlytics at every level, even when logging is off; info, debug and verbose
     * throwables are not sent.
     */
    @Override
    public void error(Throwable throwable) {
        Crashlytics.logException(throwable);
        if (level > 0) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            // The throwable overloads log only the caller location as the message text, with the
            // throwable passed for Log to print.
            Log.e(tag, formatLocation(caller), throwable);
        }
    }

    @Override
    public void warn(Throwable throwable) {
        Crashlytics.logException(throwable);
        if (level >= 2) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.w(tag, formatLocation(caller), throwable);
        }

    }

    @Override
    public void info(Throwable throwable) {
        if (level >= 3) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.i(tag, formatLocation(caller), throwable);
        }
    }

    @Override
    public void debug(Throwable throwable) {
        if (level >= 4) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.d(tag, formatLocation(caller), throwable);
        }
    }

    @Override
    public void verbose(Throwable throwable) {
        if (level >= 5) {
            StackTraceElement caller = callerElement();
            String tag = extractTag(caller);
            Log.v(tag, formatLocation(caller), throwable);
        }
    }

    @Override
    @Deprecated
    public void printStackTrace(Throwable throwable) {
        // Reported regardless of level; the stack trace is printed only from level 4 upward.
        Crashlytics.logException(throwable);
        if (level >= 4) {
            throwable.printStackTrace();
        }
    }

    /**
     * The fixed index 4 holds only when this is called directly from one of the public logging
     * methods, as every caller here does.
     */
    private static StackTraceElement callerElement() {
        // Frame of the code that called the public logging method
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String extractTag(StackTraceElement caller) {
        int firstDot = caller.getClassName().lastIndexOf(".") + 1;
        int dollarSign = caller.getClassName().indexOf("$");
        // Example: "com.app.ui.Main$Task" gives "Main", and "com.app.Util" gives "Util".
        if (dollarSign == -1)
            return caller.getClassName().substring(firstDot);
        return caller.getClassName().substring(firstDot, dollarSign);
    }

    /**
     * Builds a suffix such as "    ->  Main$Task.run(Main.java:42)"; unlike the tag, the
     * nested-class part after '$' is kept.
     */
    private static String formatLocation(StackTraceElement caller) {
        StringBuilder sb = new StringBuilder();
        sb.append("    ->  ");
        sb.append(caller.getClassName().substring(caller.getClassName().lastIndexOf(".") + 1));
        sb.append(".");
        sb.append(caller.getMethodName());
        sb.append("(");
        sb.append(caller.getFileName());
        sb.append(":");
        sb.append(caller.getLineNumber());
        sb.append(")");
        return sb.toString();
    }
}
