/* Stand-in for pjsip's pjsua2 (native SIP stack): log settings. */
package org.pjsip.pjsua2;

/**
 * Where the log goes and how detailed it is.
 */
public class LogConfig {

    LogWriter writer;
    long level = 5;

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public void setLevel(long level) {
        this.level = level;
    }
}
